package com.quavatro.cyvozo.base.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.quavatro.cyvozo.base.ui.R;

/**
 * Base of the app's dialogs: a window without title in the CommonDialog style (see-through, dimmed
 * behind), whose window attributes subclasses set in {@link #initDialogAttrs(Context)}. It listens
 * to clicks of its own views; subclasses handle them in {@link #onClick(View)}.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    public CommonDialog(Context context) {
        this(context, R.style.CommonDialog);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initDialogAttrs(context);
    }

    /**
     * Sets the window's attributes; the base centres the window, closes it on a touch outside and
     * ties it to the activity that it was made from.
     */
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.CENTER);
        }
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Shows the dialog; the same as {@link #show()}.
     */
    public void showDialog() {
        show();
    }

    /**
     * Whether a touch falls outside the dialog's window, by more than the window touch slop.
     */
    protected boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
