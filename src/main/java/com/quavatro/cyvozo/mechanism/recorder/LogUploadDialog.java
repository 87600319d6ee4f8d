/*
 * Shows a log-upload dialog with an animated icon, a progress line and a content line. Callers
 * update the two text lines while the upload runs and can hide the icon when the upload is done.
 */
package com.quavatro.cyvozo.mechanism.recorder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class LogUploadDialog extends CommonDialog {

    private final ImageView icon;
    private final TextView progressView;
    private final TextView contentView;

    /**
     * The layout must be set before the findViewById calls, or they find nothing. The icon
     * animation starts as soon as the dialog is built.
     */
    public LogUploadDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_log_upload);

        icon = (ImageView) findViewById(R.id.dialog_log_upload_iv);
        progressView = (TextView) findViewById(R.id.dialog_log_upload_progress);
        contentView = (TextView) findViewById(R.id.dialog_log_upload_content);

        showIconAnimation(R.drawable.pull_refresh);
    }

    public void setContent(String text) {
        contentView.setText(text);
    }

    public void setProgress(String text) {
        progressView.setText(text);
    }

    public void hideIcon() {
        icon.setVisibility(View.GONE);
    }

    /**
     * The drawable resource must be an AnimationDrawable, or the cast throws a ClassCastException.
     */
    private void showIconAnimation(int resId) {
        icon.setImageResource(resId);
        AnimationDrawable animationDrawable = (AnimationDrawable) icon.getDrawable();
        animationDrawable.start();
    }
}
