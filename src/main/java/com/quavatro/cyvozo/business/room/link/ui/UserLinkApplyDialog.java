/*
 * Bottom sheet through which a viewer applies to link, switching between a choice panel, an apply
 * panel and a success panel in one layout. The constructor registers the dialog with the presenter
 * as its result view. onShow picks the first panel from status. Clicks pass through
 * RoomVisitorAspect to handleClick, which sets the link type and calls the presenter; results
 * return through onApplyAccepted or onApplyRejected. applyType and the apply button's enabled
 * state are shared between the click path and these callbacks.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.store.KeyValueStore;
import com.quavatro.cyvozo.business.room.link.LinkConstants;
import com.quavatro.cyvozo.business.room.link.LinkMaiTracker;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.callback.LinkSlotCallback;
import com.quavatro.cyvozo.business.room.link.presenter.UserLinkApplyPresenter;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class UserLinkApplyDialog extends InkeBaseBottomSheetDialog implements DialogInterface.OnShowListener, View.OnClickListener, LinkApplyResultListener {
    private Context context;
    private TextView titleView;
    private RelativeLayout choiceLayout;
    private RelativeLayout applyLayout;
    private RelativeLayout successLayout;
    private Button applyButton;

    private ImageView speakIcon;
    private ImageView normalIcon;

    /**
     * Given by the caller and read only in onShow. 0 shows the choice panel, 1 the apply panel for
     * type 0, 2 the accepted state, and 3 the apply panel for type 1.
     */
    private int status;
    // 0：普通连麦，1：语音连麦
    private int applyType;
    private UserLinkApplyPresenter presenter;
    /**
     * Passed on to the speak introduction dialog.
     */
    private LinkSlotCallback slotCallback;

    public UserLinkApplyDialog(Context context,UserLinkApplyPresenter presenter, int status,LinkSlotCallback userLinkManagerCallback) {
        super(context);
        slotCallback=userLinkManagerCallback;
        this.context = context;
        this.status = status;
        this.presenter = presenter;
        // Registers this dialog so the presenter's results arrive through LinkApplyResultListener.
        // The presenter must be non-null because it is dereferenced here.
        this.presenter.setLinkApplyView(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_link_apply;
    }

    /**
     * Every clickable view routes to onClick. The three panels are toggled later by showChoice,
     * showApply and showSuccess.
     */
    @Override
    protected void initViews() {
        this.titleView = (TextView) findViewById(R.id.txt_title);
        this.choiceLayout = (RelativeLayout) findViewById(R.id.apply_choice);
        this.applyLayout = (RelativeLayout) findViewById(R.id.link_apply);
        this.successLayout = (RelativeLayout) findViewById(R.id.apply_success);

        this.applyButton = (Button) findViewById(R.id.apply_btn);
        applyButton.setOnClickListener(this);

        this.speakIcon = (ImageView) findViewById(R.id.link_apply_speak_icon);
        this.speakIcon.setOnClickListener(this);
        this.normalIcon = (ImageView) findViewById(R.id.link_apply_normal_icon);
        this.normalIcon.setOnClickListener(this);
    }

    @Override
    protected void onContentCreated() {
        super.onContentCreated();
        // onShow, not the constructor, decides which panel appears, so status takes effect each
        // time the dialog is shown.
        this.setOnShowListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is not handled here. This dialog, the view and a join point are packed into a
        // closure and passed to RoomVisitorAspect.aroundClick; handleClick holds the actual click
        // logic.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] os = {this, v, point};
        aspect.aroundClick(new UserLinkApplyDialogClickClosure(os).linkClosureAndJoinPoint(69648));
    }

    /**
     * Join point description for onClick, built once in the static initializer before any click
     * can occur.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    static{
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("UserLinkApplyDialog.java", UserLinkApplyDialog.class);

        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.link.ui.UserLinkApplyDialog", "android.view.View", "v", "", "void"), 70);
    }

    /**
     * Ignores clicks that ClickUtils.isClickAllowed rejects. The normal icon selects type 0. Both
     * icons send a quick-apply track only when the room has a creator.
     */
    static final void handleClick(UserLinkApplyDialog inst,View v,JoinPoint point) {
        if (ClickUtils.isClickAllowed(v)) {
            switch (v.getId()) {
                case R.id.link_apply_speak_icon:
                    // checkAndMarkIntroShown returns false only on its first call and sets the
                    // flag in that same call. The first tap shows the introduction and closes this
                    // dialog; later taps select type 1.
                    if (!inst.checkAndMarkIntroShown()) {
                        inst.showSpeakIntroduce();
                        inst.dismiss();
                    } else {
                        inst.applyType = 1;
                        inst.showApply();
                        if (RoomManager.ins().creator!=null) {
                            LinkMaiTracker.sendMaiQuickApply(RoomManager.ins().roomId,RoomManager.ins().creator.id,inst.applyType);
                        }
                    }
                    break;
                case R.id.link_apply_normal_icon:
                    inst.applyType = 0;
                    inst.showApply();
                    if (RoomManager.ins().creator!=null) {
                        LinkMaiTracker.sendMaiQuickApply(RoomManager.ins().roomId,RoomManager.ins().creator.id,inst.applyType);
                    }
                    break;
                case R.id.apply_btn:
                    // Disabled to block repeat requests until onApplyAccepted or onApplyRejected
                    // re-enables it. The applied flag is set before the result arrives and is
                    // cleared again on rejection.
                    inst.applyButton.setEnabled(false);
                    if(inst.applyType == 0){
                        inst.presenter.askLink();
                    }else if(inst.applyType == 1){
                        inst.presenter.askGuessLink();
                    }
                    LinkStateManager.getInstance().setApplied(true);
                    if (RoomManager.ins().creator!=null) {
                        LinkMaiTracker.sendMaiApply(RoomManager.ins().roomId,RoomManager.ins().creator.id,inst.applyType);
                    }
                    break;
            }
        }
    }

    /**
     * Reads a persisted boolean that defaults to false and sets it to true if it was unset. It
     * returns the value from before marking, so it is false only once until the stored value is
     * cleared.
     */
    private boolean checkAndMarkIntroShown() {
        KeyValueStore.BooleanValue data = KeyValueStore.booleanValue(LinkConstants.SPEAK_STARTED_EVENT, false);
        boolean shown = data.get();
        if (!shown) {
            data.set(true);
        }
        return shown;
    }

    private void showSpeakIntroduce() {
        LinkSpeakIntroduceDialog introduceDialog = new LinkSpeakIntroduceDialog(this.context,slotCallback);
        introduceDialog.showDialog();
    }


    /**
     * Each show method makes exactly one panel visible and hides the other two. The choice panel
     * has its own title; apply and success share one.
     */
    private void showChoice() {
        this.choiceLayout.setVisibility(View.VISIBLE);
        this.applyLayout.setVisibility(View.GONE);
        this.successLayout.setVisibility(View.GONE);
        this.titleView.setText(R.string.link_apply_choice);
    }
    private void showApply() {
        this.choiceLayout.setVisibility(View.GONE);
        this.applyLayout.setVisibility(View.VISIBLE);
        this.successLayout.setVisibility(View.GONE);
        this.titleView.setText(R.string.link_apply_mic);
    }
    private void showSuccess() {
        this.choiceLayout.setVisibility(View.GONE);
        this.applyLayout.setVisibility(View.GONE);
        this.successLayout.setVisibility(View.VISIBLE);
        this.titleView.setText(R.string.link_apply_mic);
    }

    /**
     * Also reached from onShow when status is 2, so it can run without a click. It records the
     * applied flag and link type, re-enables the button, and closes the dialog after one second.
     */
    @Override
    public void onApplyAccepted() {
        if (RoomManager.ins().creator!=null) {
            LinkMaiTracker.sendMaiWait(RoomManager.ins().roomId,RoomManager.ins().creator.id,applyType);
        }
        showSuccess();
        this.applyButton.setEnabled(true);
        LinkStateManager.getInstance().setApplied(true);
        LinkStateManager.getInstance().setLinkType(applyType);
        // A one-shot 1 s CountDownTimer delays dismiss so the success panel stays visible briefly.
        CountDownTimer countDownTimer = new CountDownTimer(1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        countDownTimer.start();
    }

    /**
     * Re-enables the button and clears the applied flag. The apply panel stays shown, so the user
     * can send the request again.
     */
    @Override
    public void onApplyRejected() {
        this.applyButton.setEnabled(true);
        LinkStateManager.getInstance().setApplied(false);
    }



    /**
     * Status 1 and 3 skip the choice and show the apply panel with type 0 or 1. Any other value
     * leaves the panels as laid out.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        switch (this.status) {
            case 0:
                showChoice();
                break;
            case 1:
                showApply();
                applyType = 0;
                break;
            case 2:
                onApplyAccepted();
                break;
            case 3:
                showApply();
                applyType = 1;
            default:
                break;
        }
    }
}
