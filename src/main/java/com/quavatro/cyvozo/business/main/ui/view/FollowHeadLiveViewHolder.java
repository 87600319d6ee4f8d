/*
 * Cell in the hall's follow header that binds either a summary of the user's follow list or one
 * followed user who is live. A UserFollowingOrFanListModel shows the follow count, a fixed label
 * and the first user's portrait, and clears the live field. A FollowUserInfo shows the live badge,
 * the creator's portrait and a channel or creator name, and keeps its LiveModel. Taps on the count
 * text call DMGT.openUserPushNotify and log a follow-list track; taps elsewhere on the item enter
 * the stored live room if there is one.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.FollowUserInfo;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.ExtraPubInfo;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.log.HallTrackLog;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.util.List;

/**
 * 大厅顶部关注头部，主要是关注按钮和正在直播关注的人
 */
public class FollowHeadLiveViewHolder extends BaseRecycleViewHolder implements View.OnClickListener {
    private SimpleDraweeView coverImage = null;
    private TextView followNumText = null;
    private TextView nameText = null;
    private SimpleDraweeView liveIcon = null;
    /**
     * Live shown by this cell; it is null for the summary cell, so item taps do nothing there.
     */
    private LiveModel live;
    private String fromPage;
    private String tabKey;


    public FollowHeadLiveViewHolder(View itemView, String from, String tab_key) {
        super(itemView);
        fromPage = from;
        tabKey = tab_key;
        coverImage = (SimpleDraweeView) findViewById(R.id.img_cover);
        followNumText = (TextView) findViewById(R.id.tv_follow_num);
        nameText = (TextView) findViewById(R.id.tv_name);
        liveIcon = (SimpleDraweeView) findViewById(R.id.iv_live);

        // Both the item and the count text go to onClick, which branches on the tapped view's id.
        itemView.setOnClickListener(this);
        followNumText.setOnClickListener(this);
    }


    @Override
    public void bindData(Object data, int position) {
        if (data == null) {
            return;
        }

        if (data instanceof UserFollowingOrFanListModel) {
            UserFollowingOrFanListModel model = (UserFollowingOrFanListModel) data;
            if (model != null) {

                liveIcon.setVisibility(View.GONE);
                // Cleared because holders are reused: a cell that earlier showed a live must not
                // keep opening that room.
                live = null;
                followNumText.setVisibility(View.VISIBLE);
                followNumText.setText(String.valueOf(model.total));
                nameText.setText(ResourceUtils.getString(R.string.follow_userlist));

                List<UserFollowingOrFanModel> userList = model.users;

                if (!CollectionUtils.isEmpty(userList)) {
                    UserFollowingOrFanModel userFollowingOrFanModel = userList.get(0);
                    if (null != userFollowingOrFanModel && null != userFollowingOrFanModel.user
                            && !TextUtils.isEmpty(userFollowingOrFanModel.user.getPortrait())) {
                        loadCover(userFollowingOrFanModel.user.getPortrait());
                    }

                }
            }
        } else if (data instanceof FollowUserInfo) {
            FollowUserInfo model = (FollowUserInfo) data;
            if (model != null) {
                liveIcon.setVisibility(View.VISIBLE);
                followNumText.setVisibility(View.GONE);
                live = model.live;

                if (live != null && live.creator != null && !TextUtils.isEmpty(live.creator.getPortrait())) {
                    loadCover(live.creator.getPortrait());
                }
                // The playing badge is loaded from a drawable resource on every bind of this type,
                // whether or not live is null.
                ImageLoader.loadResourceImage(liveIcon, CommonUtils.getResourceUri(R.drawable.dynamic_live_playing), ImageRequest.CacheChoice.DEFAULT);
                // Public lives are titled by the channel name from extra_pubinfo, which is empty
                // when that info is missing. Other lives use the creator's nick, and nameText is
                // left untouched when the nick is empty.
                if (live != null && live.isPublic()) {
                    String name = "";
                    ExtraPubInfo pubinfo = live.extra_pubinfo;
                    if (pubinfo != null) {
                        name = pubinfo.channel_name;
                    }
                    nameText.setText(name);
                } else {
                    if (live != null && live.creator != null && !TextUtils.isEmpty(live.creator.nick)) {
                        nameText.setText(live.creator.nick);
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_follow_num:
                DMGT.openUserPushNotify(getContext(), "home");
                HallTrackLog.trackFollowList();
                break;
            default:
                if (live != null) {
                    // Enters the room with the page and tab given at construction and the live's
                    // own position.
                    DMGT.gotoRoomFromSearch(itemView.getContext(), live, 0, null, fromPage, tabKey, live.position);
                }
                break;
        }
    }

    /**
     * 加載封面
     */
    private void loadCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Covers request a 300x300 sized variant of the portrait URL; an empty URL skips
            // loading and leaves the current image.
            String newUrl = ImageUrlBuilder.buildSizedUrl(url, 300, 300);
            ImageLoader.loadImage(coverImage, newUrl, ImageRequest.CacheChoice.DEFAULT);
        }
    }
}
