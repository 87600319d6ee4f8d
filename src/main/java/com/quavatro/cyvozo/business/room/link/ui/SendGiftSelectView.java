/*
 * Lets the viewer pick who receives a gift during a link session, in one of two modes.
 * showLinkUser shows a single guest card with avatar, label, follow toggle and profile button.
 * showLinkData fills a horizontal list of link targets and shows the "send to" header instead. A
 * pick in the list reaches the presenter through adapterCallback, while the guest field is shared
 * by the relation lookup, follow toggling and updateFollowState. setPresenter must be called
 * before any click or list pick, since those call presenter directly.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.view.LinkItemViewFactory;
import com.quavatro.cyvozo.business.room.link.presenter.LinkGiftSelectPresenter;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.multilives.adapter.SendGiftSelectAdapter;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.UserEvent;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService.FollowCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService.RelationCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.List;

import de.greenrobot.event.EventBus;

public class SendGiftSelectView extends RelativeLayout implements View.OnClickListener, LinkPlayView {
    LinkGiftSelectPresenter presenter;
    private RecyclerView giftList;
    private SendGiftSelectAdapter adapter;

    private RelativeLayout sendToGuestLayout;
    private SimpleDraweeView guestAvatar;
    private TextView guestContent;

    private TextView userFollowView;
    private TextView userInfoView;

    private RelativeLayout sendToHostLayout;
    private TextView sendToText;

    /**
     * Guest shown on the card; it is replaced on each showLinkUser call, and relation and follow
     * replies write into it.
     */
    private UserModel guest;

    public SendGiftSelectView(Context context) {
        super(context);
        initViews();
    }

    public SendGiftSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SendGiftSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The factory call comes first because every findViewById below looks up children of this
     * view, and initLayoutManager needs giftList to be found.
     */
    public void initViews() {
        LinkItemViewFactory.createLinkItemView(this);

        giftList = (RecyclerView) findViewById(R.id.sent_select);

        sendToGuestLayout = (RelativeLayout) findViewById(R.id.send_gift_to_guest);
        guestAvatar = (SimpleDraweeView) findViewById(R.id.avatar_guest);
        guestContent = (TextView) findViewById(R.id.content_guest);
        userInfoView = (TextView) findViewById(R.id.user_info);
        userFollowView = (TextView) findViewById(R.id.user_follow);

        sendToHostLayout = (RelativeLayout) findViewById(R.id.send_gift_to_host);
        sendToText = (TextView) findViewById(R.id.send_to);
        initLayoutManager();
    }

    /**
     * Horizontal orientation makes the gift target list scroll sideways.
     */
    private void initLayoutManager() {//初始化列表管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftList.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void setPresenter(LinkGiftSelectPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Does nothing when the model or its user is null, so the previous card and mode stay as they
     * were.
     */
    @Override
    public void showLinkUser(LiveLinkModel liveLinkModel) {
        if (liveLinkModel != null && liveLinkModel.user != null) {
            guest = liveLinkModel.user;
            // Clears the flag read by isLinkPlaying; it stays false until showLinkData runs again.
            loaded = false;
            sendToGuestLayout.setVisibility(VISIBLE);
            sendToHostLayout.setVisibility(GONE);
            // Requests a 50x50 sized portrait URL for the small avatar.
            String url = ImageUrlBuilder.buildSizedUrl(liveLinkModel.user.getPortrait(), 50, 50);
            ImageLoader.loadImage(guestAvatar, url, ImageRequest.CacheChoice.DEFAULT);
            // Slot -1 marks the host entry, the same value showLinkData gives the host, so the
            // host gets the "送给主播：" prefix and others get "送给：".
            if (liveLinkModel.slot == -1) {
                guestContent.setText("送给主播：" + liveLinkModel.user.nick);
            } else {
                guestContent.setText("送给：" + liveLinkModel.user.nick);
            }
            // The reply comes back through relationCallback, which writes into the current guest
            // field, but only while guest is still the user this request was made for.
            final UserModel requestedUser = liveLinkModel.user;
            UserInfoCtrl.getImpl().getUserRelation(new RelationCallback() {
                @Override
                public void onRelationError(int err, String errmsg) {
                    relationCallback.onRelationError(err, errmsg);
                }

                @Override
                public void onRelationLoaded(UserRelationModel model) {
                    // Identity check: if showLinkUser ran for another user before this reply came
                    // back, guest has changed and the stale relation is dropped.
                    if (guest == requestedUser) {
                        relationCallback.onRelationLoaded(model);
                    }
                }
            }, liveLinkModel.user.id);
            // Listeners are set again on every call and replace the previous ones, so they act on
            // the newest guest.
            userFollowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow();
                }
            });
            userInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The posted event carries the user captured by this call, not the current
                    // guest field.
                    presenter.refreshGiftWall();
                    EventBus.getDefault().post(new UserEvent(liveLinkModel.user, false, true));
                }
            });
        }
    }

    /**
     * Applies a loaded relation to guest only when the model is non-null and dm_error is 0; errors
     * leave the follow button unchanged.
     */
    private RelationCallback relationCallback = new RelationCallback() {

        @Override
        public void onRelationError(int err, String errmsg) {

        }

        @Override
        public void onRelationLoaded(UserRelationModel model) {
            if (model != null && model.dm_error == 0) {
                if (guest != null) {
                    guest.relation = model.relation;
                    // isFollowing is derived from the relation so toggleFollow later picks the
                    // right branch.
                    guest.isFollowing = CommonUtils.isFollowRelation(guest.relation);
                    CommonUtils.applyFollowStyle(userFollowView, guest.relation);
                }
            }
        }
    };

    /**
     * True only after showLinkData, until the next showLinkUser clears it.
     */
    @Override
    public boolean isLinkPlaying() {
        return loaded;
    }

    private boolean loaded = false;

    /**
     * The flag is set even when params is null, in which case nothing else changes.
     */
    @Override
    public void showLinkData(ReqExtraParam params, LiveModel liveModel, List<LiveLinkModel> linkModels) {//连麦用户
        loaded = true;
        if (params != null) {
            // The first call builds the adapter with adapterCallback; later calls only refresh it
            // with the new links.
            if (adapter == null) {//列表初始化
                adapter = new SendGiftSelectAdapter(getContext(), liveModel, linkModels, adapterCallback);
                giftList.setAdapter(adapter);
            } else {
                LiveLinkModel liveLinkModel = new LiveLinkModel();
                if (liveModel != null) {
                    liveLinkModel.user = new UserModel();
                    liveLinkModel.user = liveModel.creator;
                    liveLinkModel.link_id = "-1";
                    liveLinkModel.slot = -1;
                }

                // Carries params.link_id and params.link_num (as slot) so the adapter can mark the
                // current selection.
                LiveLinkModel theCheckModel = new LiveLinkModel();
                theCheckModel.link_id = params.link_id;
                theCheckModel.slot = params.link_num;
                adapter.updateLinks(liveModel, linkModels, theCheckModel);
            }
            // Switches from the guest card to the host header mode.
            sendToGuestLayout.setVisibility(GONE);
            sendToHostLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Position 0 is treated as the host: it shows "送给主播" and passes true as the first
     * updateLinkState argument. Example: checking position 2 with nick "A" shows "送给A" and passes
     * false along with that item's link_id, user id, slot and dis_slt.
     */
    private SendGiftSelectAdapter.OnItemCheckListener adapterCallback = new SendGiftSelectAdapter.OnItemCheckListener() {
        @Override
        public void onItemChecked(int position, LiveLinkModel liveLinkModel) {
            if (liveLinkModel != null && liveLinkModel.user != null) {
                if (position == 0) {
                    sendToText.setText("送给主播");
                } else {
                    sendToText.setText("送给" + liveLinkModel.user.nick);
                }

                presenter.updateLinkState(position == 0, liveLinkModel.link_id, liveLinkModel.user.id, liveLinkModel.slot, liveLinkModel.dis_slt);
            }
        }
    };

    /**
     * Returns early when requireLogin returns false or no guest is set. The branch follows
     * guest.isFollowing; the button is disabled from onStart until a status or failure arrives.
     */
    final void toggleFollow() {
        if (!UserManager.getInstance().requireLogin(getContext())) {
            return;
        }
        if (guest == null) {
            return;
        }
        LiveModel currentLive = RoomManager.ins().getCurrentLive();
        if (guest.isFollowing) {
            UserInfoCtrl.getImpl().unfollowUser(guest, new FollowCallback() {
                @Override
                public void onStart() {
                    userFollowView.setEnabled(false);
                }

                @Override
                public void onFollowStatus(boolean isFollow) {
                    // State changes only when the result matches the requested direction; either
                    // way the button is enabled again.
                    if (!isFollow) {
                        guest.isFollowing = false;
                        updateFollowState(userFollowView, guest.isFollowing);
                    }
                    userFollowView.setEnabled(true);
                }

                @Override
                public void onFail() {
                    ToastUtils.show(ResourceUtils.getString(R.string.unfollow_fail));
                    userFollowView.setEnabled(true);
                }
            });
            // Tracking is sent right after the request is issued, before its outcome; "2" marks
            // unfollow, and the creator id falls back to 0 when absent.
            if (LiveModelChecks.isNotAudioRoom(currentLive)) {
                LegacyTrackers.sendFollowActionNew(currentLive.creator != null ? currentLive.creator.id : 0, "2",
                        currentLive.id, "radio", "user", "link");
            }
        } else {
            UserInfoCtrl.followUser(guest, new FollowCallback() {
                @Override
                public void onStart() {
                    userFollowView.setEnabled(false);
                }

                @Override
                public void onFollowStatus(boolean ok) {
                    if (ok) {
                        guest.isFollowing = true;
                        updateFollowState(userFollowView, guest.isFollowing);
                    }
                    userFollowView.setEnabled(true);
                }

                @Override
                public void onFail() {
                    ToastUtils.show(ResourceUtils.getString(R.string.follow_fail));
                    userFollowView.setEnabled(true);
                }
            });
            // Same tracking as the unfollow branch, with "1" marking a follow.
            if (LiveModelChecks.isNotAudioRoom(currentLive)) {
                LegacyTrackers.sendFollowActionNew(currentLive.creator != null ? currentLive.creator.id : 0, "1",
                        currentLive.id, "radio", "user", "link");
            }
        }
    }

    /**
     * Stores the relation returned by updateFollowButton, then restyles the button from it; does
     * nothing without a guest.
     */
    private void updateFollowState(TextView followText, boolean isFollow) {
        if (guest != null) {
            guest.relation = CommonUtils.updateFollowButton(followText, guest.relation, isFollow);
            CommonUtils.applyFollowStyle(followText, guest.relation);
        }
    }
}
