/*
 * Bottom-sheet dialog through which the current user applies for an audio link, cancels the
 * application, ends an active link, or toggles their own mic. An int status (0 idle, 1 applied, 2
 * linked) decides both what the dialog shows and what the main button does. The presenter drives
 * the dialog by calling the AudioLinkApplyView methods, which rewrite status and the widgets
 * together. Mute state is read from and written to the AudioUserLinkMicManager singleton, and
 * EventBus MuteEvents keep the mute icon in step while the dialog is attached. Clicks pass through
 * RoomVisitorAspect via a join point and ClickAroundClosure before the static onClickInternal
 * handles them. While linked, a one-second Rx interval refreshes the elapsed link time; dismiss
 * stops it and unregisters from EventBus.
 */
package com.quavatro.cyvozo.business.audio.link.apply.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.audio.link.apply.presenter.AudioUserLinkApplyPresenter;
import com.quavatro.cyvozo.business.audio.link.apply.ui.AudioLinkApplyButton;
import com.quavatro.cyvozo.business.audio.link.apply.ui.AudioLinkApplyView;
import com.quavatro.cyvozo.business.audio.link.mute.MuteEvent;
import com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager;
import com.quavatro.cyvozo.business.room.util.LiveIdentity;
import com.quavatro.cyvozo.business.room.link.ui.InkeBaseBottomSheetDialog;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkIncomeRatioModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioLianmaiApply;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioLianmaiCancel;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioLianmaiEnd;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import de.greenrobot.event.EventBus;

public class AudioUserLinkApplyDialog extends InkeBaseBottomSheetDialog implements DialogInterface.OnShowListener, View.OnClickListener, AudioLinkApplyView {
    /**
     * Static description of the onClick execution, built once in the static initializer and passed
     * into each join point that onClick creates.
     */
    private static JoinPoint.StaticPart clickPointcut;
    private TextView titleText;
    private TextView numText;
    private SimpleDraweeView profileEffectView;
    private SimpleDraweeView profileView;
    private TextView tipText;
    private AudioLinkApplyButton applyButton;
    private ImageView muteIcon;
    private TextView incomeTipText;
    /**
     * Subscription of the once-per-second link timer, set in showLinking; cancelTimer unsubscribes
     * it and clears the field.
     */
    private Subscription timerSubscription;
    private AudioUserLinkApplyPresenter presenter;
    /**
     * Dialog state: 0 idle, 1 applied and waiting, 2 linked. It selects the main button's action
     * in onClickInternal and what onShow redraws; any other value leaves the UI untouched.
     */
    private int status;
    private LiveModel liveModel;
    /**
     * Last known number of applicants, shown by updateNumText; onApplySuccess replaces it, while
     * updateLinkNum changes only the text.
     */
    private int applyNum;

    // Prepares the static join point used by the click aspect.
    private static void initJoinPoints() {
        // The signature names onClick(View), so the aspect sees each click as an execution of that
        // method.
        Factory factory = new Factory("AudioUserLinkApplyDialog.java", AudioUserLinkApplyDialog.class);
        clickPointcut = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.audio.link.apply.dialog.AudioUserLinkApplyDialog", "android.view.View",
                "v", "", "void"), 164);
    }

    /**
     * Binds the presenter to this view first, so calls the presenter makes back from here can
     * reach the dialog, then draws the initial state. liveModel must be non-null, because
     * sub_live_type is read from it without a check.
     */
    public AudioUserLinkApplyDialog(Context context, AudioUserLinkApplyPresenter presenter, int status, int num, String friend_rand_id, LiveModel liveModel) {
        super(context);
        this.presenter = presenter;
        presenter.setView(this);
        this.status = status;
        this.applyNum = num;
        this.liveModel = liveModel;
        // The show methods write to the view fields, so those fields must already be bound when
        // this runs. A status outside 0 to 2 is stored but draws nothing until a later state call.
        switch(status) {
            case 0:
                this.showIdle();
                break;
            case 1:
                this.onApplySuccess(num);
                break;
            case 2:
                this.showLinking();
        }

        // A non-empty friend_rand_id applies at once with that id, whereas the button path applies
        // with an empty id.
        if (!TextUtils.isEmpty(friend_rand_id)) {
            presenter.askLink(friend_rand_id);
        }

        // Only rooms whose sub_live_type equals audiopal request the income share tip; in other
        // rooms incomeTipText stays as the layout defines it.
        if (!StringUtils.isEmpty(liveModel.sub_live_type) && liveModel.sub_live_type.equals("audiopal")) {
            this.loadIncomeRatio();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_link_apply_dialog;
    }

    @Override
    protected void initViews() {
        this.titleText = (TextView)this.findViewById(R.id.link_apply_title);
        this.numText = (TextView)this.findViewById(R.id.link_apply_num);
        this.profileEffectView = (SimpleDraweeView)this.findViewById(R.id.link_apply_profile_effect);
        this.profileView = (SimpleDraweeView)this.findViewById(R.id.link_apply_profile);
        this.tipText = (TextView)this.findViewById(R.id.link_apply_tip);
        this.applyButton = (AudioLinkApplyButton)this.findViewById(R.id.link_apply_btn);
        this.applyButton.setOnClickListener(this);
        this.muteIcon = (ImageView)this.findViewById(R.id.link_apply_mute);
        this.muteIcon.setOnClickListener(this);
        // Starts the button in apply style; the state method called afterwards restyles it.
        this.applyButton.setApplyStyle();
        this.incomeTipText = (TextView)this.findViewById(R.id.income_tip);
    }

    private void loadProfileImage() {
        UserModel userModel = UserManager.getInstance().getCurrentUser();
        if (userModel != null) {
            // Requests the current user's portrait at 100 by 100 from the small image cache; with
            // no current user, the view is left unset.
            String url = ImageUrlBuilder.buildSizedUrl(userModel.getPortrait(), 100, 100);
            ImageLoader.displayImage(this.profileView, url, ImageRequest.CacheChoice.SMALL);
        }

    }

    @Override
    protected void onContentCreated() {
        super.onContentCreated();
        // Registering the show listener here makes onShow redraw the stored status each time the
        // dialog appears.
        this.setOnShowListener(this);
        this.loadProfileImage();
        this.refreshMuteIcon();
    }

    private void loadIncomeRatio() {
        // Asks the presenter for the creator's income ratio and fills incomeTipText from the
        // reply; without a presenter, live model or creator, nothing is requested.
        if (this.presenter != null && this.liveModel != null && this.liveModel.creator != null) {
            this.presenter.requestIncomeRatio(new HttpCallback<ObjectResponse<MultiLinkIncomeRatioModel>>() {
                @Override
                public void onSuccess(ObjectResponse<MultiLinkIncomeRatioModel> resp) {
                    this.onRatioLoaded(resp);
                }

                @Override
                public void onFail(int code, String msg) {
                }

                public void onRatioLoaded(ObjectResponse<MultiLinkIncomeRatioModel> resp) {
                    if (resp != null && resp.getData() != null) {
                        MultiLinkIncomeRatioModel o = resp.getData();
                        // A divide of zero or less hides the tip but keeps its space. Otherwise
                        // the value becomes the argument of the income tip string; for example,
                        // divide 30 is passed as "30%".
                        if (o.data.divide <= 0) {
                            AudioUserLinkApplyDialog.this.incomeTipText.setVisibility(View.INVISIBLE);
                        } else {
                            AudioUserLinkApplyDialog.this.incomeTipText.setVisibility(View.VISIBLE);
                            String content = ResourceUtils.getString(R.string.multi_room_income_tip, new Object[]{o.data.divide + "%"});
                            AudioUserLinkApplyDialog.this.incomeTipText.setText(content);
                        }
                    }

                }
            }, this.liveModel.creator.id).subscribe();
        }

    }

    // Click handling is routed through the visitor aspect before onClickInternal runs.
    @Override
    public void onClick(View v) {
        // Wraps this call as a join point and hands the aspect a closure holding the dialog, the
        // view and the join point. The click logic runs only when the aspect proceeds through
        // ClickAroundClosure.run.
        JoinPoint point = Factory.makeJP(clickPointcut, this, this, v);
        RoomVisitorAspect.aspectOf().aroundOnClick(new ClickAroundClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Does the actual click handling. It is static so the closure can call it with the dialog
     * passed in, and both buttons ignore fast repeat clicks.
     */
    static final void onClickInternal(AudioUserLinkApplyDialog dialog, View v, JoinPoint point) {
        switch(v.getId()) {
            case R.id.link_apply_btn:
                if (!ClickUtils.isFastDoubleClick(v)) {
                    // The main button acts by status: 0 applies with an empty friend id, 1 cancels
                    // the pending application, and 2 asks for confirmation before ending the link.
                    // None of these branches changes status itself; the view callbacks do that
                    // later.
                    if (dialog.status == 0) {
                        dialog.presenter.askLink("");
                        dialog.trackApply();
                    } else if (dialog.status == 1) {
                        dialog.presenter.cancelLink();
                        dialog.trackCancel();
                    } else if (dialog.status == 2) {
                        dialog.confirmCutLink();
                    }
                }
                break;
            case R.id.link_apply_mute:
                if (!ClickUtils.isFastDoubleClick(v)) {
                    // When the anchor has muted the user, the user cannot unmute and only sees a
                    // toast. Otherwise the local mic, the icon and the presenter are updated
                    // together, with muteSelf getting 0 to unmute and 1 to mute, matching how
                    // MuteEvent values are read.
                    if (AudioUserLinkMicManager.getInstance().isSenderMuted()) {
                        if (AudioUserLinkMicManager.getInstance().isMuteByAnchor()) {
                            ToastUtils.show(ResourceUtils.getString(R.string.audio_contact_anchor_to_cancel_mute));
                        } else {
                            AudioUserLinkMicManager.getInstance().setMicMuted(false);
                            dialog.muteIcon.setImageResource(R.drawable.audio_link_list_mic_icon);
                            ToastUtils.show(ResourceUtils.getString(R.string.audio_link_audio_mute_close));
                            dialog.presenter.muteSelf(0);
                        }
                    } else {
                        AudioUserLinkMicManager.getInstance().setMicMuted(true);
                        dialog.muteIcon.setImageResource(R.drawable.audio_link_list_mute_icon);
                        ToastUtils.show(ResourceUtils.getString(R.string.audio_link_audio_mute_open));
                        dialog.presenter.muteSelf(1);
                    }
                }
        }

    }

    @Override
    public void onApplySuccess(int num) {
        this.showApplied();
        this.applyNum = num;
        this.updateNumText(this.applyNum);
    }

    @Override
    public void showApplied() {
        // Stops any timer left over from the linked state, so it cannot overwrite the applied tip.
        this.cancelTimer();
        this.status = 1;
        this.muteIcon.setVisibility(View.GONE);
        this.applyButton.setAppliedStyle();
        this.showTip(R.string.link_apply_success_tip);
        this.applyButton.setEnabled(true);
    }

    @Override
    public void showLinking() {
        this.status = 2;
        this.muteIcon.setVisibility(View.VISIBLE);
        this.applyButton.setCutStyle();
        this.applyButton.setEnabled(true);
        // The applicant count is hidden while linked.
        this.numText.setVisibility(View.GONE);
        // Cancelling first keeps only one interval alive when showLinking runs again, for example
        // from onShow.
        this.cancelTimer();
        // interval(0, 1 s) ticks at once and then every second. Ticks are observed on the main
        // thread because each one writes to a TextView.
        this.timerSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Long aLong) {
                this.onTick(aLong);
            }

            public void onTick(Long aLong) {
                AudioUserLinkApplyDialog.this.updateLinkTime();
            }
        });
    }

    @Override
    public void showIdle() {
        this.status = 0;
        this.muteIcon.setVisibility(View.GONE);
        this.applyButton.setApplyStyle();
        this.applyButton.setEnabled(true);
        this.showTip(R.string.audio_link_apply_tip);
        // Redraws the stored count and stops the timer, so nothing from a linked state keeps
        // updating the tip.
        this.updateNumText(this.applyNum);
        this.cancelTimer();
    }

    @Override
    public void onCancelFailed() {
        this.status = 1;
        this.applyButton.setAppliedStyle();
        this.showTip(R.string.link_apply_success_tip);
        this.applyButton.setEnabled(true);
        this.muteIcon.setVisibility(View.GONE);
    }

    @Override
    public void onApplyFailed() {
        this.status = 0;
        this.applyButton.setApplyStyle();
        this.applyButton.setEnabled(true);
        this.showTip(R.string.audio_link_apply_tip);
        this.muteIcon.setVisibility(View.GONE);
        ToastUtils.show(ResourceUtils.getString(R.string.audio_link_fail));
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Redraws from the stored status on each show. The applied state takes a fresh count from
        // the presenter instead of applyNum.
        switch(this.status) {
            case 0:
                this.showIdle();
                break;
            case 1:
                this.onApplySuccess(this.presenter.getLinkNum());
                break;
            case 2:
                this.showLinking();
        }

    }

    private void updateNumText(int num) {
        String numString = String.format(ResourceUtils.getResources().getString(R.string.audio_link_list_num), new Object[]{num});
        this.numText.setText(numString);
    }

    private void updateLinkTime() {
        // Elapsed whole seconds since the manager's last confirm time; for example, a start
        // 125,000 ms ago gives 125 to formatDuration.
        long start = AudioUserLinkMicManager.getInstance().getLastConfirmTime();
        String duration = DateUtils.formatDuration((System.currentTimeMillis() - start) / 1000L);
        this.tipText.setText(String.format(ResourceUtils.getResources().getString(R.string.audio_link_time), new Object[]{duration}));
        // This second write decides the final text: the elapsed time normally, or the anchor-mute
        // notice while the anchor has muted this user.
        this.showTipText(String.format(ResourceUtils.getResources().getString(R.string.audio_link_time), new Object[]{duration}));
    }

    private void cancelTimer() {
        // Only a live subscription is unsubscribed and cleared, so calling this with no timer, or
        // twice, does nothing.
        if (this.timerSubscription != null && !this.timerSubscription.isUnsubscribed()) {
            this.timerSubscription.unsubscribe();
            this.timerSubscription = null;
        }

    }

    /**
     * The apply and cancel events report the live id and the anchor's id; the end event reports
     * this user's uid and share role instead.
     */
    private void trackApply() {
        TrackRadioLianmaiApply track = new TrackRadioLianmaiApply();
        track.live_id = AudioUserLinkMicManager.getInstance().getLiveId();
        track.live_uid = String.valueOf(AudioUserLinkMicManager.getInstance().getAnchorId());
        Trackers.sendTrackData(track);
    }

    private void trackCancel() {
        TrackRadioLianmaiCancel track = new TrackRadioLianmaiCancel();
        track.live_id = AudioUserLinkMicManager.getInstance().getLiveId();
        track.live_uid = String.valueOf(AudioUserLinkMicManager.getInstance().getAnchorId());
        Trackers.sendTrackData(track);
    }

    private void trackEnd() {
        TrackRadioLianmaiEnd track = new TrackRadioLianmaiEnd();
        track.live_id = AudioUserLinkMicManager.getInstance().getLiveId();
        track.lianmai_uid = String.valueOf(UserManager.getInstance().getUid());
        track.role = LiveIdentity.getShareRole(AudioUserLinkMicManager.getInstance().getLiveModel());
        Trackers.sendTrackData(track);
    }

    /**
     * Matches the mute icon to the manager's sender-muted flag when the content is created.
     */
    private void refreshMuteIcon() {
        if (AudioUserLinkMicManager.getInstance().isSenderMuted()) {
            this.muteIcon.setImageResource(R.drawable.audio_link_list_mute_icon);
        } else {
            this.muteIcon.setImageResource(R.drawable.audio_link_list_mic_icon);
        }
    }

    @Override
    public void onLinkStarted() {
        ToastUtils.show(ResourceUtils.getString(R.string.audio_link_success));
    }

    @Override
    public void onLinkEnded() {
        // Ending the link closes the dialog, which also stops the timer and EventBus delivery.
        ToastUtils.show(ResourceUtils.getString(R.string.audio_link_cut_toast));
        this.dismiss();
    }

    @Override
    public void updateLinkNum(int num) {
        this.updateNumText(num);
    }

    @Override
    public void onApplyPending() {
        ToastUtils.show(ResourceUtils.getString(R.string.audio_link_applied_tip));
        this.dismiss();
    }

    private void confirmCutLink() {
        // The left button only closes the prompt. The right button closes it, quits the link
        // through the presenter, sends the end event, and clears the manager's mic mute flag.
        TipDialogs.createTwoButtonDialogNoTitle(this.getContext(), ResourceUtils.getString(R.string.audio_cut_link_prompt), ResourceUtils.getString(R.string.audio_cut_link_cancel), ResourceUtils.getString(R.string.audio_cut_link_cut), new InkeDialogTwoButton.ButtonListener() {
            @Override
            public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                dialog.dismiss();
                AudioUserLinkApplyDialog.this.presenter.quitLink();
                AudioUserLinkApplyDialog.this.trackEnd();
                // Leaves the manager unmuted after quitting, so the next link does not start
                // muted.
                AudioUserLinkMicManager.getInstance().setMicMuted(false);
            }
        });
    }

    private void showTip(int stringResource) {
        // While the anchor has muted the user, every tip is replaced by the anchor-mute notice, so
        // no state change can hide it.
        if (AudioUserLinkMicManager.getInstance().isMuteByAnchor()) {
            this.tipText.setText(R.string.audio_mute_by_anchor);
        } else {
            this.tipText.setText(stringResource);
        }

    }

    private void showTipText(String text) {
        if (AudioUserLinkMicManager.getInstance().isMuteByAnchor()) {
            this.tipText.setText(R.string.audio_mute_by_anchor);
        } else {
            this.tipText.setText(text);
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The dialog can be attached again on a later show, and greenrobot EventBus rejects
        // registering a subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with the registration made on attach; the timer is stopped so it no longer writes
        // to the views.
        EventBus.getDefault().unregister(this);
        this.cancelTimer();
    }

    /**
     * EventBus 2 finds this by its method name and delivers it on the main thread; mute 0 shows
     * the mic icon, and any other value shows the muted icon.
     */
    public void onEventMainThread(MuteEvent event) {
        if (event.mute == 0) {
            this.muteIcon.setImageResource(R.drawable.audio_link_list_mic_icon);
        } else {
            this.muteIcon.setImageResource(R.drawable.audio_link_list_mute_icon);
        }

    }

    static {
        // Runs at class load, so clickPointcut exists before any onClick call.
        initJoinPoints();
    }
}
