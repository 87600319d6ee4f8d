/*
 * A fragment base with helpers to hide the keyboard and to pad a view under the status bar. It
 * also holds an RxJava subscription set that is unsubscribed when the fragment is destroyed.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;

public abstract class CyvoZoBaseFragment extends Fragment {

    /**
     * Unsubscribed in onDestroy; in RxJava a composite subscription unsubscribes anything added
     * after that at once.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Flags of 0 hide the keyboard whatever way it was shown.
     */
    public void hideKeyboard(Activity context, IBinder token) {
        InputMethodManager inputmanger = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Skipped for the MP1503 model, below KitKat and for null. Otherwise the view's padding is
     * replaced by a top inset only, using the application context.
     */
    protected void applyStatusBarPadding(View view) {
        if (!"MP1503".equals(Build.MODEL) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view != null) {
            view.setPadding(0, StatusBarUtils.getStatusBarHeight(AppContexts.getAppContext()), 0, 0);
        }

    }

    /**
     * CallSuper requires overrides to call this, so subscriptions are always released.
     */
    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();

        subscriptions.unsubscribe();
    }
}
