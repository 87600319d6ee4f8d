/*
 * Dialog in the pk_base_dialog style that reports each touch down to an optional listener before
 * the dialog's normal touch handling runs.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.quavatro.cyvozo.R;

/**
 * The PK bottom dialogs' window. Each touch down is reported to the listener: 0 inside the
 * dialog, 1 outside it.
 */
public class BaseDialog extends Dialog {

    public interface TouchTypeListener {
        void onTouchType(int action);
    }

    private final TouchTypeListener touchTypeListener;

    public BaseDialog(Context context, TouchTypeListener listener) {
        super(context, R.style.pk_base_dialog);
        this.touchTypeListener = listener;
        // Off here; a fragment may turn it back on, as BaseFragment.onDialogCreated does by
        // passing true.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchTypeListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            View decor = getWindow() != null ? getWindow().getDecorView() : null;
            // Coordinates are relative to the window, so a touch at y = -40, or at x = 1100 on a
            // decor 1080 wide, counts as outside; with no window or decor the touch counts as
            // inside.
            boolean outside = decor != null && (event.getX() < 0 || event.getY() < 0
                    || event.getX() > decor.getWidth() || event.getY() > decor.getHeight());
            touchTypeListener.onTouchType(outside ? 1 : 0);
        }
        return super.dispatchTouchEvent(event);
    }
}
