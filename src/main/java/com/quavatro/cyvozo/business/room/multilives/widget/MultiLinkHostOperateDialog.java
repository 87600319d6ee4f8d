/*
 * The dialog is created once with a presenter, and bindData has to run before each show, because
 * the clicks act on the bound link and room id. A tap on mute or end sends a message through
 * MultiLinkMessageSender, and every tap, cancel included, dismisses the dialog. It sits at the
 * bottom of the screen at full screen width and closes on a touch outside it.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkMessageSender;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The host's actions on one seat of a multi-live room: mute or unmute its mic, end its link.
 * For the host's own seat (isHostSlot) only the mute applies, sent as the owner's mute state.
 */
public class MultiLinkHostOperateDialog extends CommonDialog implements View.OnClickListener {

    /**
     * Describes the execution of onClick; it is built once in the static block and used to make
     * each tap's join point.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    private MultiLinkContract.LinkPresenter presenter;
    private TextView muteView;
    private View endView;
    private boolean isHostSlot;
    private LiveLinkModel linkModel;
    private String liveId;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MultiLinkHostOperateDialog.java", MultiLinkHostOperateDialog.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkHostOperateDialog", "android.view.View", "v",
                "", "void"), 0);
    }

    public MultiLinkHostOperateDialog(Context context, MultiLinkContract.LinkPresenter presenter) {
        super(context);
        this.presenter = presenter;
        initViews(context);
    }

    @Override
    protected void initDialogAttrs(Context context) {
        // A touch outside the dialog closes it without running any action.
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        // The attributes are read, changed and written back, and the new size and gravity take
        // effect only through setAttributes.
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.width = DensityUtils.getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(attrs);
        // The owner activity is set only when the context is an Activity; a wrapped context leaves
        // it unset.
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
    }

    private void initViews(Context context) {
        // Inflated with no parent, so the layout params of the XML root are not applied, and the
        // window attributes set the size instead.
        View parentLayout = LayoutInflater.from(context).inflate(R.layout.dialog_multi_link_host_operate, null, false);
        this.setContentView(parentLayout);
        muteView = (TextView) parentLayout.findViewById(R.id.host_operate_mute);
        muteView.setOnClickListener(this);
        endView = parentLayout.findViewById(R.id.host_operate_end);
        endView.setOnClickListener(this);
        // Cancel has no branch in handleClick, so tapping it only reaches the dismiss.
        parentLayout.findViewById(R.id.host_operate_cancel).setOnClickListener(this);
    }

    /**
     * @param isHostSlot whether the seat is the host's own
     * @param linkModel  the seat's link (its user, slot and mute state)
     * @param liveId     the room
     */
    public void bindData(boolean isHostSlot, LiveLinkModel linkModel, String liveId) {
        this.isHostSlot = isHostSlot;
        this.linkModel = linkModel;
        this.liveId = liveId;
        // A null link counts as unmuted, so the button offers mute.
        boolean muted = linkModel != null && linkModel.mute == 1;
        muteView.setText(muted ? R.string.multi_link_unmute : R.string.multi_link_mute);
        // The host's own seat hides end, and only other seats can have their link ended here.
        endView.setVisibility(isHostSlot ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Hands RoomVisitorAspect.aroundOnClick a closure of this dialog, the tapped view and a
        // join point, and does not call handleClick directly.
        RoomVisitorAspect.getInstance().aroundOnClick(new MultiLinkHostOperateDialogClosure(
                new Object[]{this, v, Factory.makeJP(clickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(MultiLinkHostOperateDialog dialog, View v, JoinPoint joinPoint) {
        int id = v.getId();
        if (id == R.id.host_operate_mute) {
            dialog.toggleMute();
        } else if (id == R.id.host_operate_end) {
            dialog.endLink();
        }
        // Dismiss runs after every branch, including ids that have no action.
        dialog.dismiss();
    }

    private void toggleMute() {
        // Without a bound link or room id, no message is sent, and handleClick still dismisses the
        // dialog.
        if (linkModel == null || liveId == null) {
            return;
        }
        // Flips 1 to 0 and any other value to 1; for example, a -1 from an unset state sends 1.
        int mute = linkModel.mute == 1 ? 0 : 1;
        if (isHostSlot) {
            MultiLinkMessageSender.sendMuteStateByOwner(liveId, mute);
        } else if (linkModel.user != null) {
            MultiLinkMessageSender.sendMuteApply(liveId, linkModel.user.id, mute);
        }
    }

    private void endLink() {
        // Ending needs the link, its user, the room and the presenter. The slot and the
        // presenter's version are sent along with the user id.
        if (linkModel == null || linkModel.user == null || liveId == null || presenter == null) {
            return;
        }
        MultiLinkMessageSender.endLinkByHost(liveId, linkModel.user.id, linkModel.slot, presenter.getVersion());
    }
}
