/*
 * Shows a fixed-size, centered dialog with one button. While app notifications are still off, the
 * button hands off to GuideChatLauncher, and then the dialog closes. The constructor builds the
 * window in order: drop the title, set the layout and size, then look up the button.
 */
package com.quavatro.cyvozo.business.push.guide.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.business.push.guide.launcher.GuideChatLauncher;
import com.quavatro.cyvozo.common.helper.NotificationUtils;

import org.aspectj.lang.JoinPoint;

public class GuideNoticeDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private Button openButton;

    public GuideNoticeDialog(Activity context) {
        super(context);
        this.activity = context;
        Window window = getWindow();
        // If there is no window, no layout is set and openButton stays null.
        if (window != null) {
            // requestFeature has to come before the setContentView in configureWindow, or Android
            // throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            configureWindow(window);
            initOpenButton();
        }
    }

    /**
     * Needs the layout set by configureWindow first, or findViewById returns null.
     */
    private void initOpenButton() {
        openButton = (Button) findViewById(R.id.open_button);
        openButton.setOnClickListener(this);
    }

    private void configureWindow(Window window) {
        setContentView(R.layout.guide_notice_dialog);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) AndroidUnit.DP.toPx(280);
        params.height = (int) AndroidUnit.DP.toPx(340);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Only the layout's own background shows around its 280x340 dp content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View view) {
        handleOpenClick(this, view, null);
    }

    /**
     * Rechecks the notification state at click time against the dialog's activity. The dialog is
     * dismissed whether or not the launcher was opened.
     */
    static void handleOpenClick(GuideNoticeDialog dialog, View view, JoinPoint joinPoint) {
        if(!NotificationUtils.isNotificationEnabled(dialog.activity)){
            GuideChatLauncher.open(dialog.activity);
        }

        dialog.dismiss();
    }
}
