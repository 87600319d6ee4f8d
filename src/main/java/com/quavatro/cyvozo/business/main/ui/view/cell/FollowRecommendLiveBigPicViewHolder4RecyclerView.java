/*
 * Renders a recommended live room as a large card with the creator's portrait, level, gender icon,
 * nick, recommendation reason and a follow button. The root, close icon and follow button all
 * route to one onClick. The close icon reports a dislike to the adapter's listener, the button
 * toggles following, and anything else enters the room. Follow results come back through a
 * callback bound to the creator. That callback writes the creator's relation string and refreshes
 * the button only if the card still shows that creator.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.main.ui.adapter.HomeFollowAdapter;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.widget.IkLiveLevelView;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallFollowDislike;

/**
 * 大图推荐
 */
public class FollowRecommendLiveBigPicViewHolder4RecyclerView extends BaseRecycleViewHolder implements View.OnClickListener {

    /**
     * Set on every bind, including binds that stop early because there is no creator; onClick then
     * ignores taps because it also checks for a creator.
     */
    protected LiveModel live;

    private SimpleDraweeView coverView;
    private SimpleDraweeView liveImageView;
    private TextView nameView;
    private ImageView sexView;
    private IkLiveLevelView levelView;
    private TextView reasonView;
    private Button followButton;
    private ImageView closeView;
    private RelativeLayout rootLayout;
    private HomeFollowAdapter.DislikeListener dislikeListener;
    private String from;
    private String tabKey;

    /**
     * Relation strings stored on UserModel.relation; isFollowed treats any value other than
     * noRelationValue and beFollowedValue as followed.
     */
    private final String followingValue = "following";
    private final String beFollowedValue = "befollow";
    private final String noRelationValue = "null";

    public FollowRecommendLiveBigPicViewHolder4RecyclerView(View itemView, String from, String tab_key, HomeFollowAdapter.DislikeListener dislikeActionListener) {
        super(itemView);
        this.from = from;
        this.tabKey = tab_key;
        this.dislikeListener = dislikeActionListener;
        initViews();
    }

    protected void initViews() {
        rootLayout = (RelativeLayout) findView(R.id.rl_root);
        rootLayout.setOnClickListener(this);

        closeView = (ImageView) findView(R.id.iv_close);
        closeView.setOnClickListener(this);
        coverView = (SimpleDraweeView) findView(R.id.img_cover);
        liveImageView = (SimpleDraweeView) findView(R.id.iv_live);
        nameView = (TextView) findView(R.id.tv_name);
        sexView = (ImageView) findView(R.id.iv_sex);
        levelView = (IkLiveLevelView) findView(R.id.iv_rank);
        reasonView = (TextView) findView(R.id.tv_reaseon);
        followButton = (Button) findView(R.id.btn_follow);
        followButton.setOnClickListener(this);
    }

    @Override
    public void bindData(Object data, int position) {
        // Null items and items of any other type are ignored, leaving the card as it was.
        if (data != null && data instanceof HallItemModel) {
            final HallItemModel model = (HallItemModel) data;
            bindModel(model);
        }
    }

    protected void bindModel(HallItemModel model) {
        live = model.live;
        // Returning here touches no view, so the card keeps whatever a previous bind drew.
        if (live == null || live.creator == null) {
            return;
        }
        showLiveLevel(levelView, live.creator);
        ImageLoader.loadAnimatedImage(liveImageView, CommonUtils.getDrawableUri(R.drawable.dynamic_live_playing),
                ImageRequest.CacheChoice.DEFAULT);
        loadAvatar(live);
        nameView.setText(live.creator.nick);
        // Gender 0 selects the woman icon; every other value selects the man icon.
        if (live.creator.gender == 0) {
            sexView.setImageResource(R.drawable.recommand_woman);
        } else {
            sexView.setImageResource(R.drawable.recommand_man);
        }
        // Reset first because the view is recycled and an empty reason must not show the previous
        // card's text.
        reasonView.setText("");
        if (!TextUtils.isEmpty(live.recommend_reason)) {
            reasonView.setText(live.recommend_reason);
        }

        updateFollowButton();
    }

    private void showLiveLevel(IkLiveLevelView liveLevelView, UserModel user) {
        // The level view is set only when a rank exists with a level above zero, otherwise it is hidden.
        if (user != null
                && user.liverank != null
                && user.liverank.getLevel() > 0) {
            liveLevelView.setVisibility(View.VISIBLE);
            liveLevelView.setData(user.liverank.getLevel());
        } else {
            liveLevelView.setVisibility(View.GONE);
        }
    }

    private UserService.FollowCallback followListener = new UserService.FollowCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onFollowStatus(boolean isFollow) {
            if (live != null && live.creator != null) {
                live.creator.relation = isFollow ? followingValue : noRelationValue;
                updateFollowButton();
            }
        }

        @Override
        public void onFail() {

        }
    };

    /**
     * Each request gets its own callback holding the creator it was made for. A reply that arrives
     * after the card was rebound still records the relation on that creator. However, it repaints
     * the button only when the card still shows the very same object (reference equality).
     */
    private UserService.FollowCallback followCallbackFor(final UserModel creator) {
        return new UserService.FollowCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFollowStatus(boolean isFollow) {
                creator.relation = isFollow ? followingValue : noRelationValue;
                if (live != null && live.creator == creator) {
                    updateFollowButton();
                }
            }

            @Override
            public void onFail() {

            }
        };
    }

    /**
     * Does nothing when there is no room or creator, so the button keeps its last look.
     */
    private void updateFollowButton() {
        if (live != null && live.creator != null) {
            if (isFollowed(live.creator)) {
                followButton.setBackgroundResource(R.drawable.recommand_followed);
                followButton.setText(ResourceUtils.getString(R.string.already_follow));
            } else {
                followButton.setBackgroundResource(R.drawable.recommand_follow);
                followButton.setText(ResourceUtils.getString(R.string.follow));
            }
        }
    }

    private boolean isFollowed(UserModel userModel) {
        // Assumes relation is non-null, since equals is called on it directly.
        return !userModel.relation.equals(noRelationValue)
                && !userModel.relation.equals(beFollowedValue);
    }

    private void loadAvatar(LiveModel model) {
        if (model != null && live.creator != null && !StringUtils.isBlank(live.creator.getPortrait())) {
            // The portrait is always requested at 300 x 300, unlike the screen-relative sizes used
            // elsewhere.
            String pathUrl = ImageUrlBuilder.getResizedUrl(live.creator.getPortrait(), 300, 300);
            ImageLoader.loadImage(coverView, pathUrl,
                    ImageRequest.CacheChoice.DEFAULT);
        } else {
            // A null URI clears the image so a recycled card does not keep another creator's
            // portrait.
            coverView.setImageURI((android.net.Uri) null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only on the follow entry point are taps throttled. A repeat on the same view within 1000
        // ms, or DMGT.isTooFrequent(3000L), drops the tap for all three actions.
        if ("follow".equalsIgnoreCase(from)) {
            if (ClickUtils.isFastDoubleClick(1000L, v) || DMGT.isTooFrequent(3000L)) {
                return;
            }
        }
        if (live != null && live.creator != null) {
            if (v.getId() == R.id.iv_close) {
                if (dislikeListener != null) {
                    // The adapter position is passed so the listener can remove the matching item.
                    dislikeListener.onDislike(getAdapterPosition(), live);
                }
                trackDislike();
            } else if (v.getId() == R.id.btn_follow) {
                if (isFollowed(live.creator)) {
                    UserInfoCtrl.getImpl().unfollowUser(live.creator, followCallbackFor(live.creator));
                    // The second argument distinguishes the action: "2" when unfollowing and "1"
                    // when following.
                    LegacyTrackers.sendFollowActionNew(live.creator.id, "2", live.id, "follow", "liver", null);
                } else {
                    UserInfoCtrl.followUser(live.creator, followCallbackFor(live.creator));
                    LegacyTrackers.sendFollowActionNew(live.creator.id, "1", live.id, "follow", "liver", null);
                }
            } else {
                // Any click that is neither the close icon nor the follow button, i.e. the root
                // layout, opens the room.
                DMGT.enterRoom(itemView.getContext(), live, 0, null, from, tabKey, live.position);
            }
        }
    }

    private void trackDislike() {
        // The dislike event is sent without any fields set on it.
        TrackHallFollowDislike track = new TrackHallFollowDislike();
        Trackers.sendTrackData(track);
    }
}
