/*
 * Shows a loading indicator dialog in the centre of the screen, and checks the state of the host
 * activity before showing or dismissing it. The constructors set gravity and cancel rules through
 * initWindow, but the layout is inflated only in onCreate, when the dialog is first shown.
 * showSafely and dismissSafely, and the three aliases that call them, do nothing when the dialog
 * is already in the requested state.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;

public class InkeLoadingDialog extends Dialog {

    /**
     * The one-argument constructor keeps the default of true. The two-argument constructor
     * overwrites it before initWindow reads it.
     */
    private boolean canceledOnTouchOutside = true;
    private InkeLoadingView loadingView;

    public InkeLoadingDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.initWindow();
    }

    public InkeLoadingDialog(Context context, boolean canceledOnTouchOutside) {
        super(context, R.style.CommonDialog);
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.initWindow();
    }

    public static InkeLoadingDialog newInstance(Context context, boolean canceledOnTouchOutside) {
        return new InkeLoadingDialog(context, canceledOnTouchOutside);
    }

    private void initWindow() {
        this.getWindow()
                .setGravity(Gravity.CENTER);
        this.setCancelable(true);
        // Touching outside cancels the dialog only when the flag allows it, while
        // setCancelable(true) always lets the back key cancel.
        this.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // The layout is inflated here rather than in a constructor, so loadingView stays null
        // until the first show creates the dialog.
        View view = inflater.inflate(R.layout.dialog_inke_loading, null);

        this.loadingView = (InkeLoadingView) view.findViewById(R.id.loading);

        Window window = this.getWindow();
        window.setContentView(view);
    }

    public InkeLoadingDialog showSafely() {
        if (!this.isShowing()) {
            // getBaseContext unwraps one level to reach the host. Nothing is shown if that host is
            // not an Activity or if it is finishing.
            ContextWrapper wrapper = (ContextWrapper) this.getContext();
            Context context = wrapper.getBaseContext();
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                // isDestroyed exists only from API 17 onwards, so on older devices the isFinishing
                // check is the only guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isDestroyed()) {
                        this.show();
                    }
                } else {
                    this.show();
                }
            }
        }
        // Returns this whether or not it showed anything, so calls can be chained.
        return this;
    }

    public InkeLoadingDialog dismissSafely() {
        // Unlike showSafely, a non-Activity context still dismisses. A finishing or destroyed
        // activity also dismisses, so the window is not left attached when it goes away.
        if (this.isShowing()) {
            ContextWrapper wrapper = (ContextWrapper) this.getContext();
            Context context = wrapper.getBaseContext();
            if (context instanceof Activity) {
                try {
                    this.dismiss();
                } catch (IllegalArgumentException e) {
                    // The window was already removed together with the destroyed activity.
                }
            } else {
                this.dismiss();
            }
        }
        return this;
    }


    /**
     * The same as showSafely.
     */
    public void showLoading() {
        showSafely();
    }

    /**
     * The same as showSafely.
     */
    public void showDialog() {
        showSafely();
    }

    /**
     * The same as dismissSafely.
     */
    public void dismissDialog() {
        dismissSafely();
    }
}
