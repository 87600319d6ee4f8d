/*
 * Views are looked up in onCreate and cached in fields. Until then they are null, which is why
 * showLoading checks each one. The window is centred from the constructor, and showIfAlive and
 * dismissIfAlive return the dialog so calls can be chained.
 */
package com.quavatro.cyvozo.business.shortvideo.dialog;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;

/**
 * Loading dialog with a title, made through create. It is shown only while its Activity is
 * alive.
 */
public class SVLoadingDialog extends Dialog {

    private boolean cancelable = true;
    private boolean backPressEnabled = true;

    private TextView titleView;
    private ImageView failIcon;
    private ImageView successIcon;
    private InkeLoadingView loadingView;
    private String title;

    private SVLoadingDialog(Context context, String title) {
        super(context, R.style.ShortVideoEditDialog);
        setupWindow();
        this.title = title;
    }

    public static SVLoadingDialog create(Context context, String title) {
        return new SVLoadingDialog(context, title);
    }

    /**
     * Runs from the constructor: it centres the window and allows cancelling with back, but not
     * with a touch outside.
     */
    private void setupWindow() {
        final Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Before onCreate the views are null, so this call changes nothing, not even the title that
     * onCreate later shows.
     */
    public void showLoading(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (failIcon != null) {
            failIcon.setVisibility(View.GONE);
        }

        if (successIcon != null) {
            successIcon.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_inke_create_edit_loading, null);
        loadingView = (InkeLoadingView) dialogView.findViewById(R.id.loading);
        successIcon = (ImageView) dialogView.findViewById(R.id.iv_save_successful);
        failIcon = (ImageView) dialogView.findViewById(R.id.iv_save_failed);
        titleView = (TextView) dialogView.findViewById(R.id.tv_title);

        // A null or empty title leaves the layout's own text in place.
        if (!StringUtils.isEmpty((CharSequence) title)) {
            titleView.setText(title);
        }

        Window window = getWindow();
        window.setContentView(dialogView);
    }

    public SVLoadingDialog showIfAlive() {
        if (!isShowing()) {
            // Unwraps getContext() one level and runs the Activity checks on its base context.
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            // A base context that is not an Activity, such as an application context, means the
            // dialog is not shown.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    // isDestroyed exists from API 17, so older versions check only isFinishing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isDestroyed()) {
                            show();
                        }
                    } else {
                        show();
                    }
                }
            }

        }

        return this;
    }

    /**
     * Dismisses also while its Activity is finishing or destroyed, so the window is not left
     * attached when it goes away.
     */
    public SVLoadingDialog dismissIfAlive() {
        if (isShowing()) {
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            // Only an Activity-backed dialog gets the catch; any other context calls dismiss
            // directly.
            if (context instanceof Activity) {
                try {
                    dismiss();
                } catch (IllegalArgumentException e) {
                    // The window was already removed together with the destroyed activity.
                }
            } else {
                dismiss();
            }
        }

        return this;
    }

    @Override
    public void onBackPressed() {
        // Back reaches Dialog's own handling, which cancels a cancelable dialog, when
        // backPressEnabled is set or the dialog is not showing.
        if (backPressEnabled || !isShowing()) {
            super.onBackPressed();
        }
    }
}
