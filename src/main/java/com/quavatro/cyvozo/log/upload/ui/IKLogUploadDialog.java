/*
 * Shows a centered, wrap-content upload dialog with an animated image and two text lines. Both
 * constructors configure the window, inflate the layout, look up the three views and start a frame
 * animation. A back press is reported to cancelListener with type 1, and a touch outside the
 * window with type 0.
 */
package com.quavatro.cyvozo.log.upload.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.log.upload.R;

public class IKLogUploadDialog extends Dialog implements View.OnClickListener {

    private final ImageView     imageView;
    private final TextView      progressText;
    private final TextView      contentText;

    /**
     * Receives 0 for a touch outside the window and 1 for a back press; it is notified only when
     * non-null.
     */
    private OnCancelListener    cancelListener;

    public interface OnCancelListener {
        public void onCancel(int type);
    }

    public IKLogUploadDialog(Context context, int resId) {
        super(context, R.style.UploadDialog);
        // setupWindow runs before setContentView, so the window attributes and key listener are
        // set before the layout is inflated.
        setupWindow(context);
        setContentView(R.layout.ik_log_upload_dialog);

        imageView = (ImageView) findViewById(R.id.dialog_log_upload_iv);
        progressText = (TextView) findViewById(R.id.dialog_log_upload_progress);
        contentText = (TextView) findViewById(R.id.dialog_log_upload_content);
        
        // resId must resolve to an AnimationDrawable, because showAnimation casts the image's
        // drawable to that type.
        showAnimation(resId);
    }

    public IKLogUploadDialog(Context context) {
        super(context, R.style.UploadDialog);
        setupWindow(context);
        setContentView(R.layout.ik_log_upload_dialog);

        imageView = (ImageView) findViewById(R.id.dialog_log_upload_iv);
        progressText = (TextView) findViewById(R.id.dialog_log_upload_progress);
        contentText = (TextView) findViewById(R.id.dialog_log_upload_content);
        
        showAnimation(R.drawable.ik_upload_log_pull_refresh);
    }
    
    public void setContentText(String content)
    {
        contentText.setText(content);
    }
    
    public void setProgressText(String progress)
    {
        progressText.setText(progress);
    }
    
    public void hideImage()
    {
        imageView.setVisibility(View.GONE);
    }
    
    private void showAnimation(int res)
    {
        imageView.setImageResource(res);
        // The cast throws ClassCastException for any other drawable type. Starting the animation
        // here begins frame playback as soon as the dialog is built.
        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }

    protected void setupWindow(Context context) {
        setCanceledOnTouchOutside(true);

        // 设置宽高
        getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;

        // 设置距离顶部的偏移量
        getWindow().getAttributes().y = 0;

        getWindow().setGravity(Gravity.CENTER);

        // The attribute object was edited in place above; passing it back through setAttributes
        // applies the width, height, offset and gravity changes.
        getWindow().setAttributes(getWindow().getAttributes());

        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 limits handling to the first press, so holding back reports
                // onCancel once. Returning false leaves the event unconsumed, so the dialog's
                // default back handling still runs after the dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                    if (cancelListener != null) {
                        cancelListener.onCancel(1);
                    }

                    if (IKLogUploadDialog.this.isShowing()) {
                        dialog.dismiss();
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches are reported here and then passed to super.onTouchEvent, which cancels
        // the dialog because setCanceledOnTouchOutside(true) was set.
        if (isTouchOutside(getContext(), event)) {
            if (cancelListener != null) {
                cancelListener.onCancel(0);
            }
        }

        return super.onTouchEvent(event);
    }

    public boolean isTouchOutside(Context context, MotionEvent event) {
        if (getWindow() == null)
            return false;
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Event coordinates are relative to the dialog window, so points beyond its bounds plus
        // the scaled slop count as outside. For example, with a slop of 16 and a decor width of
        // 300, x = 310 is inside and x = 317 is outside.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
