/*
 * Shows a centered, fixed-size dialog built from link_speak_intro_layout, and it must be created
 * with a CyvoZoBaseActivity context. The close icon hides the dialog through hideSafely. The apply
 * button routes into onClick, which hands a fixed value to the LinkSlotCallback and then
 * dismisses. showSafely and hideSafely wrap show and dismiss so that each is skipped when the
 * dialog is already in the target state or its underlying activity is finishing or destroyed, and
 * both return the dialog for chaining.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.room.link.callback.LinkSlotCallback;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

/**
 * 申请连麦玩法简介弹窗
 */
public class LinkSpeakIntroduceDialog extends CommonDialog {


    // 连麦按钮监听
    private LinkSlotCallback callback;

    private TextView applyButton;

    protected CyvoZoBaseActivity activity;

    public LinkSpeakIntroduceDialog(Context context, LinkSlotCallback callback) {
        super(context);
        this.callback = callback;
        setupWindow(context);
    }

    private void setupWindow(Context context) {
        // The context must be an CyvoZoBaseActivity; the cast throws otherwise, so the constructor
        // fails for any other context.
        this.activity = (CyvoZoBaseActivity) context;
        setOwnerActivity(activity);
        setContentView(R.layout.link_speak_intro_layout);
        // The buttons are wired only when a window exists; with no window, applyButton stays null
        // and neither button reacts.
        if (getWindow() != null) {
            // Width and height come from dimension resources and are written straight into the
            // window attributes after the content view is set.
            getWindow().getAttributes().width = activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_315);
            getWindow().getAttributes().height = activity.getResources().getDimensionPixelSize(R.dimen.dimens_dip_244);
            getWindow().getAttributes().gravity = Gravity.CENTER;
            getWindow().setGravity(Gravity.CENTER);
            View img_close = findViewById(R.id.img_close);
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                @VisitorChecker.Check(jump = 2)
                public void onClick(View view) {
                    hideSafely();
                }
            });
            applyButton = (TextView) findViewById(R.id.btn_apply);
            // The dialog itself is the listener, so taps on the apply button reach the onClick
            // override below.
            applyButton.setOnClickListener(this);
        }
    }

    @Override
    @VisitorChecker.Check(jump = 2)
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_apply:
                // Without a callback nothing happens and the dialog stays open; with one, the
                // callback runs before dismiss.
                if (callback != null) {
                    callback.onSlotRemoved(3);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public LinkSpeakIntroduceDialog showSafely() {
        if (!isShowing()) {
            // The dialog's context is unwrapped one level to reach the activity; if that base is
            // not an Activity, showSafely shows nothing.
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
                // isDestroyed exists only from API 17, so older devices rely on the isFinishing
                // check alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isDestroyed()) {
                        show();
                    }
                } else {
                    show();
                }
            }
        }
        return this;
    }

    public LinkSpeakIntroduceDialog hideSafely() {
        if (isShowing()) {
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            // Unlike showSafely, a base context that is not an Activity does not block dismissal;
            // only a finishing or destroyed activity does.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isDestroyed()) {
                            dismiss();
                        }
                    } else {
                        dismiss();
                    }
                }
            } else {
                dismiss();
            }
        }
        return this;
    }

}
