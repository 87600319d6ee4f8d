/*
 * Shows one user's gift-contributor list in a RightShowDialog, built through ViewFactory from a
 * ViewParam carrying the user id and a source string. Only the back button is handled: its clicks
 * pass through RoomVisitorAspect.aroundOnClick and RoomGoldCountDialogClickClosure into
 * handleClick, which dismisses. show and dismiss report the showing state to RoomUserInfoManager
 * while RoomManager reports being in a room. The dialog is subscribed to EventBus only while
 * attached to a window, so any DialogDismissEvent posted during that time closes it.
 */
package com.quavatro.cyvozo.business.room.acco.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.DialogDismissEvent;
import com.quavatro.cyvozo.business.room.ui.view.RoomGiftContributorListView;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RoomGoldCountDialog extends Dialog implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickJoinPoint;
    private static final String TAG;

    static {
        initJoinPoints();
        TAG = RoomGoldCountDialog.class.getSimpleName();
    }

    public RoomGoldCountDialog(Context context, int userid, String from) {
        super(context, R.style.RightShowDialog);
        ViewParam param = new ViewParam();
        // The user id and the from string reach the created view only through this ViewParam.
        param.data = userid;
        param.soucreFrom = from;
        CyvoZoBaseView contributeView = ViewFactory.createView(context, RoomGiftContributorListView.class, param);
        // When createView returns null, no content is set and no click listener is attached, so
        // the dialog has no back handling.
        if (contributeView != null) {
            setContentView(contributeView);
            contributeView.onShow();
            contributeView.refresh();
            // Searches the content view set above, so R.id.back must exist in that view's layout
            // or this call fails.
            findViewById(R.id.back).setOnClickListener(this);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Same hand-off as every click: handleClick runs only when aroundOnClick runs the closure.
        RoomVisitorAspect.getInstance().aroundOnClick(new RoomGoldCountDialogClickClosure(new Object[]{this, v, Factory.makeJP(onClickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(RoomGoldCountDialog roomGoldCountDialog, View v, JoinPoint joinPoint) {
        // Only back dismisses; other ids are ignored.
        if (v.getId() == R.id.back) {
            roomGoldCountDialog.dismiss();
        }
    }

    @Override // android.app.Dialog
    public void show() {
        super.show();
        // isInRoom is read on each call, so if it turns false between show and dismiss,
        // setDialogShowing(false) is skipped.
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(true);
        }
    }

    @Override // android.app.Dialog
    public void dismiss() {
        super.dismiss();
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(false);
        }
    }

    @Override // android.app.Dialog
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard keeps the same subscriber from being registered twice when the dialog is
        // attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override // android.app.Dialog
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus finds this handler by its onEventMainThread name and calls it on the main thread
     * for each DialogDismissEvent posted while registered.
     */
    public void onEventMainThread(DialogDismissEvent event) {
        dismiss();
    }

    private static void initJoinPoints() {
        // Builds the static onClick(View) signature from which makeJP creates each click's join
        // point.
        Factory factory = new Factory("RoomGoldCountDialog.java", RoomGoldCountDialog.class);
        onClickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.acco.ui.dialog.RoomGoldCountDialog", "android.view.View", "v", "", "void"), 51);
    }
}
