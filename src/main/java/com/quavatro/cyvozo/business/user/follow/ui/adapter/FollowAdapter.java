/*
 * Binds follow-search results to rows and acts on taps. Each row shows the user's nickname,
 * display id, gender and level icons, portrait, a live icon when the user is broadcasting, and a
 * follow button. The type passed in by the fragment sets the mode. Type 1 hides the follow button,
 * and tapping a row opens a private chat. Any other type shows the button, and tapping a row opens
 * the user's home page. The live icon opens the user's room.
 */
package com.quavatro.cyvozo.business.user.follow.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/** 关注列表 */
public class FollowAdapter extends InkeBaseRecyclerAdapter {

    /**
     * The one-argument constructor leaves this at 0, so those rows use the follow-button mode.
     */
    private int type = 0;
    private boolean saveSearchHistory;

    public FollowAdapter(Context context) {
        super(context);
    }

    public FollowAdapter(Context context, int type, boolean saveSearchHistory) {
        super(context);
        this.type = type;
        this.saveSearchHistory = saveSearchHistory;
    }

    @Override
    public BaseRecycleViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder baseViewHolder = null;
        View v;
        // Only view type 0 is handled; any other type returns a null holder.
        switch (viewType) {
            case 0: {
                v = inflater.inflate(R.layout.search_user_item, parent, false);
                baseViewHolder = new UserHolder(v);
                break;
            }
        }
        return baseViewHolder;
    }

    /**
     * Keeps the last bound model so that clicks act on it. One listener serves the row, the follow
     * button and the live icon, and it tells them apart by view id.
     */
    public class UserHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private SimpleDraweeView portrait, livingIcon;
        private TextView nameText, tipText;
        private ImageView genderIcon, levelIcon;
        private Button followButton;
        private UserFollowingOrFanModel userInfo;

        public UserHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.portrait = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait);
            this.followButton = (Button) itemView.findViewById(R.id.img_follow);
            this.followButton.setOnClickListener(this);
            if (type == 1) {
                followButton.setVisibility(View.GONE);
            }

            livingIcon = (SimpleDraweeView) itemView.findViewById(R.id.living_icon);
            livingIcon.setOnClickListener(this);
            // The live icon always loads the same animated image; bindData only switches its
            // visibility.
            ImageLoader.loadAnimatedImage(livingIcon, "http://img2.cdn.example/MTUzMjA4MzM1OTgyMSMzNDkjanBn.jpg", ImageRequest.CacheChoice.DEFAULT);
            genderIcon = (ImageView) itemView.findViewById(R.id.img_gender);
            levelIcon = (ImageView) itemView.findViewById(R.id.img_level);
            nameText = (TextView) itemView.findViewById(R.id.tv_username);
            tipText = (TextView) itemView.findViewById(R.id.txt_tip);
        }

        @Override
        public void bindData(Object data, int position) {
            // A model with no user is still kept as userInfo, but the views keep their previous
            // contents.
            if (data != null && data instanceof UserFollowingOrFanModel) {
                userInfo = (UserFollowingOrFanModel) data;
                if (userInfo.user != null) {
                    // The live icon is visible only while living_id is non-blank, and this matches
                    // the check in onClick before entering a room.
                    livingIcon.setVisibility(StringUtils.isBlank(userInfo.living_id) ? (View.GONE) : (View.VISIBLE));
                    bindName(userInfo.user.nick, userInfo.user.id);
                    bindTip();
                    UserViewHelper.setGenderIcon(genderIcon, userInfo.user.gender);
                    UserViewHelper.setLevelIcon(levelIcon, userInfo.user.level, userInfo.user.gender);
                    loadPortrait(userInfo.user.getPortrait());
                    updateFollowState();
                }
            }
        }

        protected void bindName(String name, int user_id) {
            nameText.setText(UserViewHelper.getDisplayNickName(name, user_id));
        }

        private void bindTip() {
            if (userInfo.user != null) {
                // Shows good_id when it is set and otherwise the numeric id. For example, an empty
                // good_id and id 1024 show "音泡号:1024".
                String id = TextUtils.isEmpty(userInfo.user.good_id) ? ("" + userInfo.user.id) : userInfo.user.good_id;
                tipText.setText("音泡号:" + id);
                tipText.setVisibility(View.VISIBLE);
            }
        }

        private void loadPortrait(String url) {
            // Requests a 100 by 100 square-scaled version of the portrait and caches it in the
            // small image cache.
            String imageurl = ImageUrlBuilder.buildSquareScaleUrl(url, 100, 100);
            ImageLoader.loadImage(portrait, imageurl, ImageRequest.CacheChoice.SMALL);
        }

        private void updateFollowState() {
            // isFollowing is worked out again from the item's relation on every bind, so the
            // item's relation decides the button state after a rebind.
            userInfo.user.isFollowing = UserViewHelper.isFollowed(userInfo.relation);
            if (type != 1) {
                UserViewHelper.setFollowButtonStyle(followButton, userInfo.user.isFollowing, userInfo.user.relation);
            }
        }

        @Override
        public void onClick(View v) {
            if (userInfo == null) return;
            switch (v.getId()) {
                case R.id.img_follow: {
                    UserManager manager = UserManager.getInstance();
                    // 判断有没有登录
                    if (!manager.checkLogin(getContext())) {
                        return;
                    }
                    if (userInfo.user != null) {
                        // The request is sent and the local state flips at once, without waiting
                        // for a reply, so the button changes as soon as it is tapped.
                        if (userInfo.user.isFollowing) {
                            UserInfoCtrl.getImpl().unfollowUser(userInfo.user);
                        } else {
                            UserInfoCtrl.followUser(userInfo.user);
                        }

                        userInfo.user.isFollowing = !userInfo.user.isFollowing;
                        // The new relation is written to both the user and the item.
                        // updateFollowState reads the item's relation on rebind, so keeping the
                        // two in step stops a scroll from putting the old button state back.
                        String relation = UserViewHelper.getMutualRelation(userInfo.user.relation, userInfo.user.isFollowing);
                        userInfo.user.relation = relation;
                        userInfo.relation = relation;
                        UserViewHelper.setFollowButtonStyle(followButton, userInfo.user.isFollowing, userInfo.user.relation);
                    }
                }
                break;
                case R.id.living_icon://状态为直播中，可进入直播间
                    // Only a user with a non-blank living_id opens a room. The entry is tagged
                    // with the follow-search source.
                    if (!StringUtils.isBlank(userInfo.living_id)) {
                        if (userInfo.user == null && saveSearchHistory) {
                        }
                        DMGT.gotoRoom4(getContext(), userInfo.living_id, FromRegistry.EnterSourceKind.followSearch());
                    }
                    break;
                default: {
                    // A row tap needs a user, and it is dropped when ClickFilter reports a fast
                    // click on this view within 1000 ms. This keeps a double tap from opening two
                    // pages.
                    if (userInfo.user != null && !ClickFilter.isFastClick(1000L, v)) {
                        if (saveSearchHistory) {
                        }
                        if (type == 1) {
                            //相互关注界面点击列表进入私信列表
                            DMGT.openChatRoom(getContext(), userInfo.user, 1, false, "", "", "", false);
                        } else {
                            DMGT.openOtherUserHome(getContext(), userInfo.user.id, "user_relationship_search");
                        }
                    }
                }
            }
        }
    }
}
