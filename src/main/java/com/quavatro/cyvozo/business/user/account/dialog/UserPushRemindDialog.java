/*
 * Shows a dialog with one switch that toggles push reminders for a single live user id, and sends
 * the choice to the server when the dialog closes. Clicks go through onClick, which packs the view
 * and an AspectJ join point into UserPushRemindClickClosure and hands it to RoomVisitorAspect; the
 * closure then runs _handleOnClick. switchState is shared by the click handler and dismiss: 0
 * leads to a block request and any other value to an unblock request. While attached, the dialog
 * listens on the default EventBus and closes on a ReloadSignal.
 */
package com.quavatro.cyvozo.business.user.account.dialog;

import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.TipPushDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoManager;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.NotificationUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.event.ReloadSignal;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackInkeAuth;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveOpenNotify;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.functions.Action1;

public class UserPushRemindDialog extends CommonDialog {
    /**
     * Built once in the static initializer and reused for every join point that onClick makes.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;
    private ImageView switchImage;
    private TextView tipText;
    /**
     * 0 is the off state; the click handler moves 0 to 1 and any other value back to 0.
     */
    private int switchState;
    private Vibrator vibrator;
    private int liveUid;
    private Action1<BeanResponse<BaseModel>> unblockSubscriber;
    private Action1<BeanResponse<BaseModel>> blockSubscriber;
    private Handler handler;
    /**
     * Posted on handler with a 2000 ms delay after each switch tap, and removed again in dismiss.
     */
    private Runnable dismissRunnable;

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("UserPushRemindDialog.java", UserPushRemindDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.user.account.dialog.UserPushRemindDialog", "android.view.View", "v", "",
                "void"), 169);
    }

    protected UserPushRemindDialog() {
        super(null);
    }

    private void showTipDialog() {
        TipPushDialog dialog = new TipPushDialog(getContext());
        // The tracked button value is "1" for cancel and "2" for confirm; only confirm opens the
        // system settings screen.
        dialog.setOnBtnClickListener(new TipPushDialog.ButtonClickListener() {
            @Override
            public void onCancel(TipPushDialog dialog) {
                dialog.dismiss();
                TrackInkeAuth t = new TrackInkeAuth();
                t.button = String.valueOf(1);
                Trackers.sendTrackData(t);
            }

            @Override
            public void onConfirm(TipPushDialog dialog) {
                TrackInkeAuth t = new TrackInkeAuth();
                t.button = String.valueOf(2);
                Trackers.sendTrackData(t);
                openSystemSettings();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openSystemSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        getContext().startActivity(intent);
    }

    public void onEventMainThread(ReloadSignal signal) {
        this.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        // The check stops a second attach from registering the same dialog twice.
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

    @Override
    public void show() {
        super.show();
        // The showing flag is set only while RoomManager reports being in a room; outside a room
        // it is left untouched.
        if (RoomManager.ins().isInRoom) {
            RoomUserInfoManager.getInstance().setDialogShowing(true);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The request follows the switch at close time, so every dismiss, including the one
        // triggered by a ReloadSignal, sends a block or unblock call for liveUid.
        if (switchState == 0) {
            UserNotifyModelImpl.notifyBlock(String.valueOf(liveUid)).subscribe(blockSubscriber);
        } else {
            UserNotifyModelImpl.notifyUnBlock(String.valueOf(liveUid)).subscribe(unblockSubscriber);
        }
        handler.removeCallbacks(dismissRunnable);
    }

    static final void _handleOnClick(UserPushRemindDialog dialog, View v, JoinPoint jp) {
        switch (v.getId()) {
            case R.id.img_msg:
                // Worked case: from state 0 a tap turns the switch on, sets 1 and vibrates 200 ms;
                // if system notifications are off, dismiss sends the unblock request at once and
                // the settings tip dialog opens. Any other state returns to off.
                switch (dialog.switchState) {
                    case 0:
                        dialog.switchImage.setImageResource(R.drawable.global_switch_on);
                        dialog.tipText.setText(dialog.getContext().getResources().getString(R.string.user_push_tip4));
                        dialog.switchState = 1;
                        dialog.vibrator.vibrate(200);
                        if (!NotificationUtils.isNotificationEnabled(dialog.getContext())) {
                            dialog.dismiss();
                            dialog.showTipDialog();
                        }
                        break;
                    case 1:
                    default:
                        dialog.switchImage.setImageResource(R.drawable.global_switch_off);
                        dialog.tipText.setText(dialog.getContext().getResources().getString(R.string.user_push_tip0));
                        dialog.switchState = 0;
                        break;
                }
                // Removing before posting restarts the 2000 ms auto-close timer on each tap, so
                // only the latest tap's timer can fire.
                dialog.handler.removeCallbacks(dialog.dismissRunnable);
                dialog.handler.postDelayed(dialog.dismissRunnable, 2000);
                TrackLiveOpenNotify livenotify = new TrackLiveOpenNotify();
                livenotify.live_uid = String.valueOf(dialog.liveUid);
                Trackers.sendTrackData(livenotify);
                break;
        }
    }

    //点击经切面处理后再执行_handleOnClick
    @Override
    public void onClick(View v) {
        // The join point names this dialog as both this and target, with v as its single argument.
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, point};
        // When the aspect proceeds, the closure's run calls _handleOnClick with this dialog, v and
        // the join point taken from its state array.
        aspect.aroundClick(new UserPushRemindClickClosure(args).linkClosureAndJoinPoint(69648));
    }
}
