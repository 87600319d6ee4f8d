/*
 * Picker for who receives a gift in a club audio room, with two panels: one for a single linked
 * guest, and a horizontal list of linked users with a select-all toggle. showLinkUser fills the
 * guest panel, loads the follow relation in the background and makes that user the presenter's
 * only target. updateLinkList fills the list and re-marks users kept in ClubManagerInstance unless
 * select-all is on. Adapter selection changes pass through selectListener into ClubManagerInstance
 * and presenter.selectAll, so the singleton holds the selection and mode across refreshes.
 * setPresenter must come before showLinkUser or any list selection, since those call the presenter
 * without a null check.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.room.multilives.adapter.SendGiftSelectAdapter;
import com.quavatro.cyvozo.business.audio.club.ClubGiftPresenter;
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.util.LiveTypeUtil;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.AdminManager;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ClubSendGiftSelectView extends RelativeLayout implements View.OnClickListener,
        ClubGiftSelectContract {

    private RecyclerView giftList;

    private RelativeLayout sendToGuestLayout;

    private RelativeLayout sendToHostLayout;

    private SimpleDraweeView guestAvatar;

    private TextView guestContent;

    private TextView adminView;

    private TextView followView;

    private View userInfoLayout;

    private TextView selectAllView;

    private ClubGiftPresenter presenter;

    /**
     * Built lazily on the first updateLinkList. Before that, toggling select-all only changes the
     * singleton mode and the button state.
     */
    private SendGiftSelectAdapter giftAdapter;

    /**
     * Set only by showLinkUser; the info dialog, follow toggle and admin jump all act on it.
     */
    private UserModel currentUser;


    public ClubSendGiftSelectView(Context context) {
        super(context);
        initView();
    }

    public ClubSendGiftSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClubSendGiftSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.club_gift_select_layout, this, true);
        // Inflating with attachToRoot true returns this layout itself, so this listener is on the
        // root. Its id matches no case in onClick, so such taps are consumed and otherwise
        // ignored.
        view.setOnClickListener(this);
        giftList = (RecyclerView) view.findViewById(R.id.sent_select);
        sendToGuestLayout = (RelativeLayout) view.findViewById(R.id.send_gift_to_guest);
        guestAvatar = (SimpleDraweeView) view.findViewById(R.id.avatar_guest);
        guestContent = (TextView) view.findViewById(R.id.content_guest);
        adminView = (TextView) view.findViewById(R.id.user_admin);
        followView = (TextView) view.findViewById(R.id.user_follow);
        userInfoLayout = findViewById(R.id.lay_userinfo);
        userInfoLayout.setOnClickListener(this);

        sendToHostLayout = (RelativeLayout) view.findViewById(R.id.send_gift_to_host);
        selectAllView = (TextView) view.findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(this);
        initLayoutManager();
    }

    private void initLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftList.setLayoutManager(layoutManager);
    }

    @Override
    public void onClick(View v) {

        // Repeated quick taps on the same view are dropped before any branch runs.
        if (ClickFilter.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.lay_userinfo:
                // The current gift selection is cleared before the user info dialog opens.
                if (presenter != null)
                    presenter.clearSelection();
                showUserInfoDialog();
                break;
            case R.id.tv_select_all:
                // The mode is toggled in the singleton and then read back, so the adapter and the
                // button both mirror the stored mode.
                ClubManagerInstance.getInstance().toggleLiveMode();
                if (giftAdapter != null)
                    giftAdapter.setSelectAll(ClubManagerInstance.getInstance().isLiveMode());
                selectAllView.setSelected(ClubManagerInstance.getInstance().isLiveMode());
                break;
            default:
                break;
        }

    }

    private void showUserInfoDialog() {
        if (currentUser != null) {

            RoomUserInfoBaseDialog dialog;
            // Tapping your own entry opens the self profile dialog. Any other user needs the
            // view's context to be an Activity for the cast to succeed.
            if (currentUser.id == UserManager.getInstance().getUid()) { // 点击自己显示 个人信息浮层
                dialog = new MyRoomUserInfoDialog(getContext());
            } else {
                dialog = new RoomUserInfoDialog((Activity) getContext());
            }

            dialog.bindUser(currentUser,true, null, "");
            dialog.setPrivateChatListener(RoomManager.ins().privateChatListener);
            dialog.show();
        }
    }

    @Override
    public void setPresenter(ClubGiftPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLinkUser(LiveLinkModel liveLinkModel) {

        // A missing model or user returns early and leaves the previous panel unchanged.
        if (liveLinkModel == null || liveLinkModel.user == null) return;
        currentUser = liveLinkModel.user;
        sendToGuestLayout.setVisibility(VISIBLE);
        sendToHostLayout.setVisibility(GONE);
        // Asks for a 50 by 50 square scaled portrait.
        final String url = ImageUrlBuilder.buildSquareScaleUrl(liveLinkModel.user.getPortrait(), 50, 50);
        ImageLoader.loadImage(guestAvatar, url, ImageRequest.CacheChoice.DEFAULT);
        guestContent.setText(liveLinkModel.user.nick);

        // The relation loads in the background; relationListener later updates the follow state
        // and style.
        UserInfoCtrl.getImpl().getUserRelation(relationListener, liveLinkModel.user.id);

        // The listener is replaced on every call and filters repeated quick taps before toggling.
        followView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickFilter.isFastClick(v))
                    toggleFollow();
            }
        });
        if (AdminManager.getAdminManager().isAdmin()) {
            adminView.setVisibility(View.VISIBLE);
            adminView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads currentUser at click time, so it opens the live of the guest shown
                    // last.
                    presenter.clearSelection();
                    DMGT.openMainWithLive(getContext(), currentUser);
                }
            });
        } else {
            adminView.setVisibility(View.GONE);
        }
        // A one-element list with select-all off makes this guest the presenter's only gift
        // target.
        final ArrayList<LiveLinkModel> liveLinkModels = new ArrayList<>();
        liveLinkModels.add(liveLinkModel);
        presenter.selectAll(false, liveLinkModels);
    }

    @Override
    public void updateLinkList(LiveModel liveModel, List<LiveLinkModel> liveLinkModels) {
        // The mode is read before the data changes and reused below for both marking and restoring
        // select-all.
        boolean isSelectAll = ClubManagerInstance.getInstance().isLiveMode();
        // Entries found in ClubManagerInstance are flagged selected so earlier picks survive a
        // refresh; entries are only ever set to true here, never cleared.
        if (!isSelectAll)
            markSelectedLinks(liveLinkModels);

        if (giftAdapter == null) {
            giftAdapter = new SendGiftSelectAdapter(getContext(), liveModel, liveLinkModels,
                    selectListener);
            giftList.setAdapter(giftAdapter);

        } else {
            giftAdapter.setData(liveModel, liveLinkModels);
        }
        //全麦送随后数据是显示出来全选的状态
        if (isSelectAll) {
            ClubManagerInstance.getInstance().setLiveMode(true);
            if (giftAdapter != null)
                giftAdapter.setSelectAll(isSelectAll);
            selectAllView.setSelected(isSelectAll);
        }
        // The list panel replaces the single-guest panel.
        sendToGuestLayout.setVisibility(GONE);
        sendToHostLayout.setVisibility(VISIBLE);
    }

    private void toggleFollow() {
        // Runs only for a logged-in user and a guest already set by showLinkUser.
        if (UserManager.getInstance().checkLogin(getContext()) && currentUser != null) {
            final LiveModel liveModel = RoomManager.ins().getCurrentLive();
            // Branches on the cached isFollowing flag, which relationListener or an earlier toggle
            // keeps up to date.
            if (currentUser.isFollowing) {
                UserInfoCtrl.getImpl().unfollowUser(this.currentUser, new UserService.FollowStatusCallback() {
                    @Override
                    public void onStart() {
                        // The button stays disabled while the request runs and is enabled again in
                        // onFollowStatus or onFail, so repeated taps cannot send a second request
                        // meanwhile.
                        followView.setEnabled(false);
                    }

                    @Override
                    public void onFollowStatus(boolean isFollowing) {
                        // Local state changes only when the result confirms the user is no longer
                        // followed.
                        if (!isFollowing) {
                            currentUser.isFollowing = false;
                            updateFollowState(followView, currentUser.isFollowing);
                        }
                        followView.setEnabled(true);
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.show(AppContexts.getString4(R.string.unfollow_fail));
                        followView.setEnabled(true);
                    }
                });
                //如果当前是房间才需要打点
                if (LiveTypeUtil.isSpecialRoom(liveModel))
                    LegacyTrackers.sendFollowActionNew(liveModel.creator != null ? liveModel.creator.id : 0, "2", liveModel.id, "radio", "user", "link");
            } else {
                UserInfoCtrl.followUser(this.currentUser, new UserService.FollowStatusCallback() {
                    @Override
                    public void onStart() {
                        followView.setEnabled(false);
                    }

                    @Override
                    public void onFollowStatus(boolean isFollowing) {
                        // Mirrors the unfollow branch: state changes only when the result confirms
                        // following.
                        if (isFollowing) {
                            currentUser.isFollowing = true;
                            updateFollowState(followView, currentUser.isFollowing);
                        }
                        followView.setEnabled(true);
                    }

                    @Override
                    public void onFail() {
                        ToastUtil.show(AppContexts.getString4(R.string.follow_fail));
                        followView.setEnabled(true);
                    }
                });
                //如果当前是房间才需要打点
                if (LiveTypeUtil.isSpecialRoom(liveModel))
                    LegacyTrackers.sendFollowActionNew(liveModel.creator != null ? liveModel.creator.id : 0, "1", liveModel.id, "radio", "user", "link");
            }
        }
    }

    /**
     * Stores the relation the helper returns on the user, then restyles the button from it.
     */
    private void updateFollowState(TextView follow, boolean turnon) {
        if (currentUser != null) {
            currentUser.relation = UserViewHelper.updateFollowState(follow, currentUser.relation, turnon);
            UserViewHelper.setFollowStyle(follow, currentUser.relation);
        }
    }

    private void markSelectedLinks(List<LiveLinkModel> linkModelsTmp) {

        // Nothing is marked when the singleton holds no links or the list is empty.
        if (!ClubManagerInstance.getInstance().hasLinks()
                || CollectionUtils.isEmpty(linkModelsTmp))
            return;

        int userSize = linkModelsTmp.size();
        for (int j = 0; j < userSize; j++) {
            LiveLinkModel model = linkModelsTmp.get(j);
            if (model != null && model.user != null
                    && ClubManagerInstance.getInstance().containsLink(model)) {
                model.isSelect = true;
            }
        }
    }

    /**
     * Applies the loaded relation only when dm_error is 0 and a guest is set. Errors are ignored,
     * and the follow button keeps its current style.
     */
    private UserService.UserRelationCallback relationListener = new UserService.UserRelationCallback() {
        @Override
        public void onRelationLoaded(UserRelationModel relationModel) {
            if (relationModel != null) {
                if (relationModel.dm_error == 0 && currentUser != null) {
                    currentUser.relation = relationModel.relation;
                    currentUser.isFollowing = UserViewHelper.isFollowed(currentUser.relation);
                    UserViewHelper.setFollowStyle(followView, currentUser.relation);
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {

        }
    };

    /**
     * related to SendGiftSelectAdapter
     */
    private SendGiftSelectAdapter.OnSelectListener selectListener = new SendGiftSelectAdapter.OnSelectListener() {


        @Override
        public void onItemCheck(SparseArray<LiveLinkModel> selLinkModels) {
            // 单独勾选时取消全选状态
            IKLog.debug("ClubSendGiftSelectView onItemCheckListener");
            // Checking one item turns select-all off before the selection is forwarded, so the
            // presenter is told it is not in select-all mode.
            ClubManagerInstance.getInstance().setLiveMode(false);
            selectAllView.setSelected(ClubManagerInstance.getInstance().isLiveMode());
            onSelectAll(selLinkModels);
        }


        /**
         * 全选
         */
        @Override
        public void onSelectAll(SparseArray<LiveLinkModel> selLinkModels) {
            IKLog.debug("ClubSendGiftSelectView onSelectAllListener");
            // A non-empty selection is stored in the singleton, and its values are copied in key
            // order into a list. For example, keys 3 and 7 give the list [model 3, model 7], which
            // is passed with the current mode.
            if (selLinkModels != null && selLinkModels.size() >= 1) {
                ClubManagerInstance.getInstance().setLinkModels(selLinkModels);
                final ArrayList<LiveLinkModel> liveLinkModels = new ArrayList<>();
                int size = selLinkModels.size();
                for (int i = 0; i < size; i++) {
                    int key = selLinkModels.keyAt(i);
                    LiveLinkModel liveLinkModel = selLinkModels.get(key);
                    liveLinkModels.add(liveLinkModel);
                }
                presenter.selectAll(ClubManagerInstance.getInstance().isLiveMode(), liveLinkModels);

            } else {
                // 若未选中人员(有可能麦上没有一个人或者没有选中麦上人员),则要清空缓存的房间连麦用户
                IKLog.debug("ClubSendGiftSelectView onSelectAllListener selLinkModels is null");
                // A null or empty selection gives the presenter an empty target list with
                // select-all off.
                presenter.selectAll(false, new ArrayList<LiveLinkModel>());
                // 清空全局缓存用户数据
                ClubManagerInstance.getInstance().clearLinkModels();
            }
        }

    };

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void detachFromParent() {
        // The instanceof check also covers a null parent, so calling this when already detached
        // does nothing.
        if (this.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(ClubSendGiftSelectView.this);
        }
    }
}
