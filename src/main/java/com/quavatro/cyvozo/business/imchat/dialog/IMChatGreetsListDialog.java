/*
 * A full-width dialog anchored to the bottom of the screen, sized to the screen height minus the
 * status bar, that closes itself when a ReloadSignal arrives. Clicks enter through onClick, which
 * builds an AspectJ join point and hands a GreetsClickClosure to RoomVisitorAspect; the closure
 * later calls handleClick, where the back view dismisses and click_view posts a ReloadSignal. The
 * dialog is subscribed to the default EventBus only while attached to a window, so its own post
 * also dismisses it. Showing and dismissing update RoomUserInfoManager's dialog-showing flag only
 * while RoomManager reports being in a room.
 */
package com.quavatro.cyvozo.business.imchat.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.mechanism.event.ReloadSignal;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;

public class IMChatGreetsListDialog extends CommonDialog {
    /**
     * Static description of onClick's execution, built once in the static initializer and reused
     * for every click's join point.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initStaticParts();
    }

    protected IMChatGreetsListDialog() {
        super((Activity) null);
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height =
            DensityUtils.getScreenHeight(ResourceUtils.getAppContext()) - ScreenUtils.getStatusBarHeight(ResourceUtils.getAppContext());
        getWindow().setGravity(Gravity.BOTTOM);
        // Writes the attribute object back so the width and height set on it above apply to the
        // window.
        getWindow().setAttributes(getWindow().getAttributes());
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public void onEventMainThread(ReloadSignal signal) {
        dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        // Guarded because EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("IMChatGreetsListDialog.java", IMChatGreetsListDialog.class);
        onClickStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.imchat.dialog.IMChatGreetsListDialog",
                "android.view.View", "v", "", "void"), 105);
    }

    static final void handleClick(IMChatGreetsListDialog dialog, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.back:
                dialog.dismiss();
                return;
            case R.id.click_view:
                // Reaches every ReloadSignal subscriber, including this dialog's
                // onEventMainThread, which then dismisses it.
                EventBus.getDefault().post(new ReloadSignal());
                return;
            default:
                return;
        }
    }

    // The click goes through the visitor aspect, which then runs handleClick.
    @Override
    public void onClick(View v) {
        // The dialog serves as both this and target, and the view is the sole argument, matching
        // the onClick signature described in onClickStaticPart.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect.getInstance().aroundOnClick(
            new GreetsClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void show() {
        super.show();
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(true);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(false);
        }
    }
}
