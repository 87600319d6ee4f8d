/*
 * Shows a full-width notification panel near the top of the screen that closes itself three
 * seconds after show(), or earlier when the user swipes up on it. The constructor sets up the
 * window before inflating the layout. show() posts a delayed dismiss on the container view, and
 * dismiss() removes it, so the timer and the swipe share one exit path.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

public class InKeMsgPushDialog extends Dialog {

    private View containerView;
    private SimpleDraweeView portraitView;
    private TextView nicknameView;
    private TextView descView;
    private ImageView arrowView;
    /**
     * Y of the latest ACTION_DOWN on the container, compared with ACTION_UP to detect an upward
     * swipe.
     */
    private float touchDownY;

    /**
     * Kept in a field so dismiss() removes the same instance that show() posted.
     */
    private Runnable dismissRunnable = () -> dismiss();
    private int touchSlop;

    public InKeMsgPushDialog(@NonNull Context context) {
        super(context, R.style.inKe_msg_push_dialog);
        setupWindow();
        initViews();
    }

    private void setupWindow() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With TOP gravity, this places the panel 20 dp below the top edge.
        attributes.y = DensityUtils.dpToPx(getContext(), 20.0F);
        attributes.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // Touches outside the panel pass to the windows behind it instead of being held by the
        // dialog.
        attributes.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        getWindow().setAttributes(attributes);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        setContentView(R.layout.ui_notification);
        containerView = findViewById(R.id.container_root);
        portraitView = (SimpleDraweeView) findViewById(R.id.portrait);
        nicknameView = (TextView) findViewById(R.id.nickname);
        descView = (TextView) findViewById(R.id.desc);
        arrowView = (ImageView) findViewById(R.id.arrow);
        // Swiping up by more than the touch slop dismisses the dialog
        containerView.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Y grows downward, so down at 200 px and up at 150 px gives 50, which
                    // dismisses if the slop is smaller.
                    if (touchDownY - event.getY() > touchSlop) {
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    @Override
    public void show() {
        super.show();
        containerView.postDelayed(dismissRunnable, 3000L);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels any pending auto-dismiss after a manual or swipe close.
        containerView.removeCallbacks(dismissRunnable);
    }

}
