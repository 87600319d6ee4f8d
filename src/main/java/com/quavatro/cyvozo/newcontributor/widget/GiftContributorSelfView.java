/*
 * Shows the viewer's own row on a gift contribution board: portrait, name, gender, verification
 * tags, rank and contribution value, plus two toggles. bindData fills the views from a
 * GiftContributorListModel. It can also load the per-user hide state into buttonState and the
 * host-wide state into hostSwitchState. Tapping the hide switch opens a no-permission dialog,
 * opens a confirm dialog, or sends hideMyContribution at once, depending on buttonState.
 * HideContributionCallback then applies the status the server returns to the switch and the user
 * info views. The hide flows read boardModel, which only bindData sets.
 */
package com.quavatro.cyvozo.newcontributor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.audio.club.view.MakeFriendLoveValueListDialog;
import com.quavatro.cyvozo.business.room.ui.state.RoomUiEvent;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.ReservedEventF;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionHide;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftContributionRush;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.newcontributor.ContributorLog;
import com.quavatro.cyvozo.newcontributor.event.CloseEvent;
import com.quavatro.cyvozo.newcontributor.gift.GiftContributorShareUtils;
import com.quavatro.cyvozo.user.account.contribution.list.ContributeListCtrl;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorBoardModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;
import com.quavatro.cyvozo.user.account.contribution.list.HideContributionModel;

import de.greenrobot.event.EventBus;

public class GiftContributorSelfView extends CyvoZoBaseView {
    private GiftContributorBoardModel boardModel;
    private ImageView hideSwitch;
    private ImageView genderIcon;
    private TextView singleTip;
    private RelativeLayout hideSwitchLayout;
    private TextView rankText;
    private TextView userName;
    private SimpleDraweeView portrait;
    private TextView tipText;
    private TextView coinCount;
    private ContributorClickListener clickListener;
    /**
     * Hide switch state. It starts at -1, is overwritten by bindData when clearState is true, and
     * is changed by setbuttonVisibilty after a server reply; onHideSwitchClicked and
     * setbuttonVisibilty handle -2, -1, 0 and 1.
     */
    private int buttonState = -1;
    private ImageView genderHeart;
    private ImageView secretIcon;
    private LinearLayout verifyLayout;
    private InkeDialogOneButton noPermissionDialog;
    private TextView hostHideTitle;
    private InkeDialogTwoButton hideConfirmDialog;
    /**
     * Timestamp used only by isFastDoubleClick, which guards the hide switch; the host switch uses
     * ClickFilter instead.
     */
    private long lastClickTime = 0;
    private String from;
    /**
     * Compared only against 4, in SurferRankClickListener, to decide whether a CloseEvent is also
     * posted.
     */
    private int type;
    private TextView nameSeizeText;
    /**
     * Replaced on every bindData call and sent as a decimal string with each hideMyContribution
     * request.
     */
    private int anchorId;
    private ImageView hostSwitchImage;
    /**
     * Host-wide switch state, 0 or 1 as used by the click listener; it starts at 0 and changes
     * only through setHostSwitchState.
     */
    private int hostSwitchState = 0;
    private View hostRankOperationLayout;
    private View myInfoLayout;
    private View surferRank;

    public interface ContributorClickListener {
        /**
         * Receives boardModel as it stands, so it is null if bindData has not yet found a board
         * entry.
         */
        void onClicked(GiftContributorBoardModel gBoardModel);

        /**
         * Receives the new host switch state right after the local UI has already changed, before
         * the server replies.
         */
        void onSwitchChanged(int state);
    }

    class HideSwitchClickListener implements OnClickListener {
        HideSwitchClickListener() {
        }

        public void onClick(View v) {
            // isFastDoubleClick moves its timestamp on every call, so a burst of taps each under
            // 500 ms apart is dropped after the first.
            if (!GiftContributorSelfView.this.isFastDoubleClick()) {
                GiftContributorSelfView.this.onHideSwitchClicked(GiftContributorSelfView.this.buttonState);
            }
        }
    }

    class SelfClickListener implements OnClickListener {
        SelfClickListener() {
        }

        public void onClick(View v) {
            if (GiftContributorSelfView.this.clickListener != null) {
                GiftContributorSelfView.this.clickListener.onClicked(GiftContributorSelfView.this.boardModel);
            }
        }
    }

    class HostSwitchClickListener implements OnClickListener {
        HostSwitchClickListener() {
        }

        public void onClick(View v) {
            // The switch flips at once, the listener is told, and then the request is sent; the
            // onFail branches only show a toast and leave hostSwitchState as it was set.
            if (ClickFilter.isNotFastClick(v)) {
                if (GiftContributorSelfView.this.hostSwitchState == 0) {
                    GiftContributorSelfView.this.setHostSwitchState(1);
                    if (GiftContributorSelfView.this.clickListener != null) {
                        GiftContributorSelfView.this.clickListener.onSwitchChanged(1);
                    }
                    // Turning the switch on passes "add" as the second argument, and
                    // notifyStateChanged(1) runs only when the request succeeds.
                    ContributeListCtrl.hideAllRankList(new HttpCallback() {
                        public void onSuccess(BaseResponse resp) {
                            ToastUtil.show("");
                            GiftContributorShareUtils.notifyStateChanged(1);
                        }

                        public void onFail(int errCode, String errMsg) {
                            ToastUtil.show("");
                        }
                    }, "add").subscribe();
                } else {
                    GiftContributorSelfView.this.setHostSwitchState(0);
                    if (GiftContributorSelfView.this.clickListener != null) {
                        GiftContributorSelfView.this.clickListener.onSwitchChanged(0);
                    }
                    // Turning it off passes a different second argument, and notifyStateChanged(0)
                    // likewise runs only on success.
                    ContributeListCtrl.hideAllRankList(new HttpCallback() {
                        public void onSuccess(BaseResponse resp) {
                            GiftContributorShareUtils.notifyStateChanged(0);
                        }

                        public void onFail(int errCode, String errMsg) {
                            ToastUtil.show("");
                        }
                    }, "").subscribe();
                }
                // Tracking fires for both directions as soon as the request is subscribed,
                // whatever its result.
                GiftContributorSelfView.this.trackHide();
            }
        }
    }

    class SurferRankClickListener implements OnClickListener {
        SurferRankClickListener() {
        }

        public void onClick(View v) {
            // Type 4 additionally posts a CloseEvent before the two events that every tap posts.
            if (GiftContributorSelfView.this.type == 4) {
                EventBus.getDefault().post(new CloseEvent());
            }
            EventBus.getDefault().post(new ReservedEventF());
            EventBus.getDefault().post(new RoomUiEvent());
            // After tracking, the host context is cast to Activity and finished, so this view must
            // be built with an Activity context or the cast throws.
            GiftContributorSelfView.this.trackRush();
            ((Activity) GiftContributorSelfView.this.getContext()).finish();
        }
    }

    class NoPermissionConfirmListener implements InkeDialogOneButton.OnConfirmListener {
        NoPermissionConfirmListener() {
        }

        /**
         * The no-permission dialog only acknowledges and closes; no request follows.
         */
        public void onConfirm(Dialog dialog) {
            dialog.dismiss();
        }
    }

    class HideConfirmClickListener implements InkeDialogTwoButton.OnButtonClickListener {
        /**
         * The hide state captured when the confirm dialog was shown, so a later change to
         * buttonState does not alter what this listener sends.
         */
        final int dialogState;

        HideConfirmClickListener(int state) {
            this.dialogState = state;
        }

        public void onConfirm(InkeDialogTwoButton dialog) {
            dialog.dismiss();
            // The requested value is the opposite of the captured state: 0 sends "1" and 1 sends
            // "0"; any other state sends no request but still logs.
            if (this.dialogState == 0 || this.dialogState == 1) {
                ContributeListCtrl.hideMyContribution(new HideContributionCallback(), GiftContributorSelfView.this.anchorId + "", (this.dialogState == 0 ? 1 : 0) + "").subscribe();
            }
            // Both confirm and cancel pick their log call from boardModel.getHide(), so boardModel
            // must have been set by bindData.
            if (GiftContributorSelfView.this.boardModel.getHide() == 1) {
                ContributorLog.log("", "");
            } else {
                ContributorLog.log("", "");
            }
        }

        public void onCancel(InkeDialogTwoButton dialog) {
            dialog.dismiss();
            if (GiftContributorSelfView.this.boardModel.getHide() == 1) {
                ContributorLog.log("", "");
            } else {
                ContributorLog.log("", "");
            }
        }
    }

    private class HideContributionCallback implements HttpCallback {
        @Override
        public void onSuccess(BaseResponse resp) {
            // The raw BaseResponse is cast to BeanResponse, so the hide request must yield a
            // BeanResponse carrying a HideContributionModel.
            handleResponse((BeanResponse) resp);
        }

        public void handleResponse(BeanResponse<HideContributionModel> rsp) {
            if (rsp != null && rsp.getData() != null) {
                HideContributionModel model = rsp.getData();
                if (model == null) {
                    ToastUtil.show(AppContexts.getString4(R.string.login_operfail_retry));
                } else {
                    int status = model.getStatus();
                    // A status equal to the current buttonState counts as a failed change. For
                    // example, buttonState 0 and a returned 0 only show the retry toast and change
                    // nothing.
                    if (status != GiftContributorSelfView.this.buttonState) {
                        // Stores the new status before the views change, so the next tap on the
                        // hide switch dispatches on the server's state.
                        GiftContributorSelfView.this.setbuttonVisibilty(status);
                        // Status 1 hides the user's identity and reports visibility false for this
                        // uid; status 0 does the reverse. Any other status updates only the
                        // switch.
                        if (status == 1) {
                            GiftContributorSelfView.this.hideUserInfo();
                            GiftContributorShareUtils.notifyVisibleChanged(false, GiftContributorSelfView.this.boardModel.getUid());
                            ToastUtil.show(AppContexts.getString4(R.string.new_hide_contribution_cancel_success));
                        } else if (status == 0) {
                            GiftContributorSelfView.this.showUserInfo();
                            GiftContributorShareUtils.notifyVisibleChanged(true, GiftContributorSelfView.this.boardModel.getUid());
                            ToastUtil.show(AppContexts.getString4(R.string.new_hide_contribution_success));
                        }
                    } else {
                        ToastUtil.show(AppContexts.getString4(R.string.login_operfail_retry));
                    }
                }
            }
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            // Network or server failures leave buttonState and the views untouched, showing only
            // the retry toast.
            ToastUtil.show(AppContexts.getString4(R.string.login_operfail_retry));
        }
    }

    public interface HideChangeListener {
        void onHideChanged(boolean hidden, int id);
    }

    public interface SwitchStateProvider {
        int getState();

        void setState(int state);
    }

    public GiftContributorSelfView(Context context) {
        // The layout is inflated and every listener is attached during construction, so all view
        // fields are non-null once the constructor returns.
        super(context);
        init(context);
    }

    public void setClickListener(ContributorClickListener listener) {
        this.clickListener = listener;
    }

    private void init(Context mContext) {
        // The content view must be set before the findViewById calls below, which look up children
        // of this layout.
        setContentView(R.layout.gift_contributor_new_self);
        this.hostHideTitle = (TextView) findViewById(R.id.host_hide_title);
        this.nameSeizeText = (TextView) findViewById(R.id.gift_contributor_self_name_seize_tv);
        this.secretIcon = (ImageView) findViewById(R.id.gift_new_contributor_self_secret_iv);
        this.rankText = (TextView) findViewById(R.id.cell_gift_contributor_new_rank_tv);
        this.coinCount = (TextView) findViewById(R.id.txt_coin_count);
        this.genderHeart = (ImageView) findViewById(R.id.iv_gender_heart);
        this.genderIcon = (ImageView) findViewById(R.id.gift_contributor_gender_iv);
        this.portrait = (SimpleDraweeView) findViewById(R.id.user_portrait);
        this.userName = (TextView) findViewById(R.id.tv_username);
        this.hideSwitchLayout = (RelativeLayout) findViewById(R.id.news_room_contributor_dialog_hide_content_switch_rlyt);
        this.tipText = (TextView) findViewById(R.id.cell_gift_contributor_new_tip_tv);
        this.singleTip = (TextView) findViewById(R.id.gift_contributor_single_tv);
        this.hideSwitch = (ImageView) findViewById(R.id.news_room_contributor_dialog_hide_content_switch);
        this.hideSwitch.setOnClickListener(new HideSwitchClickListener());
        // A tap on the row itself, outside the child views that have their own listeners, reaches
        // SelfClickListener.
        setOnClickListener(new SelfClickListener());
        this.hostRankOperationLayout = findViewById(R.id.host_rank_operation_layout);
        this.hostSwitchImage = (ImageView) findViewById(R.id.host_rank_operation_image);
        this.hostSwitchImage.setOnClickListener(new HostSwitchClickListener());
        this.myInfoLayout = findViewById(R.id.my_info_layout);
        this.surferRank = findViewById(R.id.surfer_rank);
        this.surferRank.setOnClickListener(new SurferRankClickListener());
        this.verifyLayout = (LinearLayout) findViewById(R.id.flowlayout);
    }

    private void trackHide() {
        Trackers.sendTrackData(new TrackGiftContributionHide());
    }

    private void trackRush() {
        Trackers.sendTrackData(new TrackGiftContributionRush());
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stores the value as given; 1 shows the on drawable, and any other value shows the off
     * drawable.
     */
    public void setHostSwitchState(int isClose) {
        this.hostSwitchState = isClose;
        if (isClose == 1) {
            this.hostSwitchImage.setImageResource(R.drawable.gift_new_contributor_switch_on);
            this.hostHideTitle.setText("");
            return;
        }
        this.hostSwitchImage.setImageResource(R.drawable.gift_new_contributor_switch_off);
        this.hostHideTitle.setText("");
    }

    /**
     * Dispatch on the hide state: -2 shows the no-permission dialog, 0 asks for confirmation
     * first, and 1 sends the request with no dialog; -1 and other values do nothing.
     */
    private void onHideSwitchClicked(int buttonState) {
        switch (buttonState) {
            case -2:
                showNoPermissionDialog();
                return;
            case 0:
                showHideConfirmDialog(buttonState);
                return;
            case 1:
                // Inside case 1, buttonState is 1, so state evaluates to 0 and the request sends
                // "0".
                int state = buttonState == 0 ? 1 : 0;
                ContributeListCtrl.hideMyContribution(new HideContributionCallback(), this.anchorId + "", state + "").subscribe();
                ContributorLog.log("", "");
                return;
            default:
                return;
        }
    }

    private void showNoPermissionDialog() {
        // The dialog is built and its text set only once, then reused on later taps.
        if (this.noPermissionDialog == null) {
            this.noPermissionDialog = InkeDialogOneButton.newInstance(getContext());
            this.noPermissionDialog.hideTitle();
            this.noPermissionDialog.setContent(AppContexts.getString4(R.string.hide_contribution_tip_no_permission));
            this.noPermissionDialog.setBtnText(AppContexts.getString4(R.string.confirm));
        }
        this.noPermissionDialog.show();
        // Cancelable flags are set after show on every call, so back and outside taps cannot
        // dismiss it; only the confirm button does.
        this.noPermissionDialog.setCancelable(false);
        this.noPermissionDialog.setCanceledOnTouchOutside(false);
        this.noPermissionDialog.setOnConfirmListener(new NoPermissionConfirmListener());
    }

    private void showHideConfirmDialog(final int buttonState) {
        // The dialog instance is reused, but its content, button texts and listener are reset on
        // every call so the listener holds the current state.
        if (this.hideConfirmDialog == null) {
            this.hideConfirmDialog = InkeDialogTwoButton.newInstance(getContext());
            this.hideConfirmDialog.hideTitle();
        }
        // The text is chosen by state; onHideSwitchClicked only calls this with 0, so the else
        // text is the one shown from this class.
        if (buttonState == 1) {
            this.hideConfirmDialog.setContent(AppContexts.getString4(R.string.hide_contribution_tip));
        } else {
            this.hideConfirmDialog.setContent(AppContexts.getString4(R.string.new_hide_contribution_tip_cancel));
        }
        this.hideConfirmDialog.setLeftBtnText(AppContexts.getString4(R.string.nearby_select_see_cancle));
        this.hideConfirmDialog.setRightBtnText(AppContexts.getString4(R.string.confirm));
        this.hideConfirmDialog.setOnBtnClickListener(new HideConfirmClickListener(buttonState));
        this.hideConfirmDialog.show();
        this.hideConfirmDialog.setCancelable(false);
        this.hideConfirmDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Records the state before adjusting the views. -2 only clears the selection, -1 hides the
     * whole switch layout, and 0 and 1 enable the switch with the selection matching the state.
     */
    private void setbuttonVisibilty(int buttonState) {
        this.buttonState = buttonState;
        switch (buttonState) {
            case -2:
                this.hideSwitch.setSelected(false);
                return;
            case -1:
                this.hideSwitchLayout.setVisibility(View.GONE);
                return;
            case 0:
                this.hideSwitch.setSelected(false);
                this.hideSwitch.setEnabled(true);
                return;
            case 1:
                this.hideSwitch.setSelected(true);
                this.hideSwitch.setEnabled(true);
                return;
            default:
                return;
        }
    }

    /**
     * anchorId is always replaced. The view updates need gListModel, its my_board_info and that
     * board's user all non-null; otherwise the views keep whatever they showed before.
     */
    public void bindData(boolean clearState, GiftContributorListModel gListModel, int anchorId, boolean isFromeMe) {
        this.anchorId = anchorId;
        if (gListModel != null) {
            this.boardModel = gListModel.my_board_info;
            if (this.boardModel != null) {
                UserModel user = this.boardModel.getUser();
                if (user != null) {
                    // The portrait is requested at 50 by 50 dp.
                    setPortrait(user.getPortrait(), 50, 50);
                    setUserName(user.nick, user.id);
                    UserViewHelper.setGenderIcon(this.genderIcon, user.gender);
                    this.coinCount.setText(MakeFriendLoveValueListDialog.formatLoveValue(this.boardModel.getContribution()));
                    // Gender 1 gets the blue heart; any other value, including unknown, gets the
                    // red one.
                    if (user.gender == 1) {
                        this.genderHeart.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
                    } else {
                        this.genderHeart.setBackgroundResource(R.drawable.make_friend_link_heart_red);
                    }
                    UserViewHelper.setVerifyTags(user.getSelectedVerifyList(), this.verifyLayout, user.level, user.gender);
                    // A rank of -1 means the user has no rank: the tips show, the rank hides and
                    // the coin text is replaced. Any other value shows the rank and coin count.
                    if (this.boardModel.getRank() != -1) {
                        this.tipText.setVisibility(View.GONE);
                        this.rankText.setVisibility(View.VISIBLE);
                        this.singleTip.setVisibility(View.GONE);
                        this.coinCount.setVisibility(View.VISIBLE);
                        // Ranks are zero-based for display, so rank 0 shows "1" and rank 41 shows
                        // "42"; from 999 upward, a fixed string resource replaces the number.
                        if (this.boardModel.getRank() >= 999) {
                            this.rankText.setText(getResources().getString(R.string.new_room_contributor_self_more));
                        } else {
                            this.rankText.setText((this.boardModel.getRank() + 1) + "");
                        }
                    } else {
                        this.tipText.setVisibility(View.VISIBLE);
                        this.rankText.setVisibility(View.GONE);
                        this.singleTip.setVisibility(View.VISIBLE);
                        this.coinCount.setText("");
                    }
                    // Only when clearState is true does the server's button value replace the
                    // local hide state, so a rebind with false keeps a state changed by a recent
                    // toggle.
                    if (clearState) {
                        this.buttonState = gListModel.button;
                        setbuttonVisibilty(this.buttonState);
                    }
                    // The host switch is loaded from open_all only for the viewer's own board;
                    // otherwise hostSwitchState keeps its current value.
                    if (isFromeMe) {
                        setHostSwitchState(gListModel.open_all);
                    }
                }
            }
        }
    }

    /**
     * Controls the entry whose tap finishes the Activity through SurferRankClickListener.
     */
    public void setSurferRankVisible(boolean flag) {
        if (flag) {
            this.surferRank.setVisibility(View.VISIBLE);
        } else {
            this.surferRank.setVisibility(View.GONE);
        }
    }

    private void setUserName(String name, int id) {
        // The visible name comes from UserViewHelper, which receives both the nickname and the
        // user id.
        this.userName.setText(UserViewHelper.getDisplayNickName(name, id));
    }

    private void setPortrait(String url, int widtDp, int heightDp) {
        // Loads through PortraitLoader at the requested dp size into the shared portrait view.
        PortraitLoader.loadPicWithDpSize(url, this.portrait, 0, widtDp, heightDp);
    }

    // Returns true when clicked again within 500 ms of the previous click.
    private boolean isFastDoubleClick() {
        long currTime = System.currentTimeMillis();
        // lastClickTime is updated in both branches, so the 500 ms window is measured from the
        // latest tap, whether it was accepted or not.
        if (currTime - this.lastClickTime < 500) {
            this.lastClickTime = currTime;
            return true;
        }
        this.lastClickTime = currTime;
        return false;
    }

    private void showUserInfo() {
        // Undoes hideUserInfo: it shows the name, portrait and gender and hides the secret icon
        // and placeholder text. The switch image and a Boolean tag false also mark it as not
        // hidden.
        this.hideSwitch.setImageResource(R.drawable.gift_new_contributor_switch_off);
        this.hideSwitch.setTag(Boolean.valueOf(false));
        this.secretIcon.setVisibility(View.GONE);
        this.userName.setVisibility(View.VISIBLE);
        this.nameSeizeText.setVisibility(View.GONE);
        this.portrait.setVisibility(View.VISIBLE);
        this.genderIcon.setVisibility(View.VISIBLE);
    }

    private void hideUserInfo() {
        // Swaps the identity views for the secret icon and placeholder text, and marks the switch
        // with the on image and a Boolean tag true.
        this.hideSwitch.setImageResource(R.drawable.gift_new_contributor_switch_on);
        this.hideSwitch.setTag(Boolean.valueOf(true));
        this.secretIcon.setVisibility(View.VISIBLE);
        this.userName.setVisibility(View.GONE);
        this.nameSeizeText.setVisibility(View.VISIBLE);
        this.portrait.setVisibility(View.GONE);
        this.genderIcon.setVisibility(View.GONE);
    }
}
