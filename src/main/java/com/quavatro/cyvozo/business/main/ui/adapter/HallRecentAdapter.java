/*
 * Shows a recycler list that mixes four row kinds: title rows, live-room cards, short-video feed
 * cards and a channel header view. createItemViewHolder picks the holder from the view type. For
 * cards it also picks a coin or level layout, based on the holderDetailType given at construction.
 * Each card holder looks up only the bottom view that matches that type, and bindData tests the
 * same type, so the two stay in step. Cards bind NearFlowModel rows, converting their info into a
 * LiveModel or a FeedUserInfoModel, and both card kinds build their coin text with buildCoinLabel.
 * A live-card click opens the room with tabKey, and a feed-card click finds its feed in the list
 * given to setFeedUsers and opens the player there.
 */
package com.quavatro.cyvozo.business.main.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.entity.NearFlowModel;
import com.quavatro.cyvozo.business.main.entity.NearOfficialResponseModel;
import com.quavatro.cyvozo.business.main.ui.view.HallRecentOfficialHeadView;
import com.quavatro.cyvozo.business.main.ui.view.NearbySelectTopicView;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.helper.FeedTracker;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.util.ArrayList;

public class HallRecentAdapter extends InkeBaseRecyclerAdapter {
    /**
     * Passed to the channel header view and sent along with room navigation when a live card is
     * clicked.
     */
    private String tabKey = "";
    /**
     * Holds the feed entries handed to the player on a feed-card click. It starts as an empty
     * list, so the click loop can run before setFeedUsers is called.
     */
    private ArrayList<FeedUserInfoModel> feedUsers = new ArrayList<>();

    // 展示用户底部信息的类型：音票或者等级
    private final LiveHolderDetailType holderDetailType;
    /**
     * Needed to build HallRecentOfficialHeadView in code, because that header is not inflated from
     * a layout.
     */
    private Context context;

    public HallRecentAdapter(Context context, String tabKey, LiveHolderDetailType holderDetailType) {
        super(context);
        this.context = context;
        this.tabKey = tabKey;
        this.holderDetailType = holderDetailType;
    }

    /**
     * Stores the caller's list itself rather than a copy, so FeedHolder.onClick searches whatever
     * the list holds at click time.
     */
    public void setFeedUsers(ArrayList<FeedUserInfoModel> feedUsers) {
        this.feedUsers = feedUsers;
    }


    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder baseViewHolder = null;
        View root = null;
        // View types map as follows: 1 is a title, 2 a live card, 3 a feed card and 4 the channel
        // header. Any other type leaves the holder null.
        switch (viewType) {
            case 1:
                root = inflater.inflate(R.layout.recent_title_item, parent, false);
                baseViewHolder = new TitleHolder(root);
                break;
            case 2:
                // Live and feed cards share the same two layouts. The choice must match
                // holderDetailType, because the holders look up text_view_coin or sdvLevel using
                // the same test.
                if (holderDetailType == LiveHolderDetailType.BOTTOM_COIN) {
                    root = inflater.inflate(R.layout.recent_live_item_bottom_coin, parent, false);
                } else {
                    root = inflater.inflate(R.layout.recent_live_item_bottom_level, parent, false);
                }
                baseViewHolder = new LiveHolder(root);
                break;
            case 3:
                if (holderDetailType == LiveHolderDetailType.BOTTOM_COIN) {
                    root = inflater.inflate(R.layout.recent_live_item_bottom_coin, parent, false);
                } else {
                    root = inflater.inflate(R.layout.recent_live_item_bottom_level, parent, false);
                }
                baseViewHolder = new FeedHolder(root);
                break;

            case 4:
                // Built directly with tabKey instead of being inflated, and wrapped in
                // ChannelHolder.
                View headView = new HallRecentOfficialHeadView(context, tabKey);//立即列表 频道 顶部图
                baseViewHolder = new ChannelHolder(headView);
                break;


        }
        return baseViewHolder;
    }

    // 音票不超过一万且等级低于20显示“新人”，否则按亿、万取整显示音票
    private String buildCoinLabel(int coinAmount, int level) {
        StringBuilder labelBuilder = new StringBuilder();
        // "新人" is shown only when both conditions hold: coins of at most 10000 and a level below
        // 20. For example, 10000 coins at level 19 gives 新人, while 10000 coins at level 20 falls
        // through to the 万 branch and shows 音票:1万+.
        if (coinAmount <= 10000 && level < 20) {
            labelBuilder.append("新人");
            return labelBuilder.toString();
        }
        String unit;
        long shownAmount;
        // Integer division drops the remainder, so 350,000,000 coins gives 音票:3亿+.
        if (coinAmount >= 100000000) {
            unit = "亿+";
            shownAmount = coinAmount / 100000000;
        } else if (coinAmount >= 10000) {
            unit = "万+";
            shownAmount = coinAmount / 10000;
            // Rounds the ten-thousands count down to its leading digit. For example, 25,600,000
            // gives 2560, then 2000, so 音票:2000万+; 150,000 gives 15, then 10. Counts from 1 to 9
            // stay as they are.
            if (shownAmount >= 1000L) {
                shownAmount = shownAmount / 1000L * 1000L;
            } else if (shownAmount >= 100L) {
                shownAmount = shownAmount / 100L * 100L;
            } else if (shownAmount >= 10L) {
                shownAmount = shownAmount / 10L * 10L;
            }
        } else {
            // Reached only for amounts under 10000 at level 20 or above, and the amount is shown
            // exactly, e.g. 5000 gives 音票:5000.
            unit = "";
            shownAmount = coinAmount;
        }
        labelBuilder.append("音票:").append(shownAmount).append(unit);
        return labelBuilder.toString();
    }

    /**
     * Gives card rows side padding and spacing below, using the two values from the constructor.
     */
    public static class NearbyItemDecoration extends RecyclerView.ItemDecoration {
        private int leftPadding;
        private int bottomPadding;

        public NearbyItemDecoration(int leftPadding, int bottomPadding) {
            this.leftPadding = leftPadding;
            this.bottomPadding = bottomPadding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int viewType = parent.getAdapter().getItemViewType(position);
            // Types 2 and 3 are the live and feed cards. Title and header rows keep zero offsets,
            // so they span the full width. Left and right both use leftPadding.
            if (viewType == 2 || viewType == 3) {
                outRect.set(leftPadding, 0, leftPadding, bottomPadding);
            }

        }
    }

    /**
     * Binds official-room header data into the HallRecentOfficialHeadView created for view type 4.
     * A null model leaves the view as it was.
     */
    public class ChannelHolder extends BaseRecycleViewHolder {
        public ChannelHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object model, int position) {
            if (model != null) {
                NearOfficialResponseModel.NearOfficialData data = (NearOfficialResponseModel.NearOfficialData) model;
                ((HallRecentOfficialHeadView) itemView).setData(data);
            }
        }
    }


    public class TitleHolder extends BaseRecycleViewHolder {
        private NearbySelectTopicView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            // Accepts either a root that is the title view itself or a layout that contains it
            // under nearby_title_view.
            if (itemView instanceof NearbySelectTopicView)
                titleView = (NearbySelectTopicView) itemView;
            else
                titleView = (NearbySelectTopicView) itemView.findViewById(R.id.nearby_title_view);
        }

        @Override
        public void bindData(Object model, int position) {
            NearbySelectTopicView.TitleData data = (NearbySelectTopicView.TitleData) model;
            titleView.setTitleData(data);
        }
    }

    /**
     * Card for a short-video feed. feedInfo keeps the last bound entry, which onClick uses to find
     * the feed's place in feedUsers.
     */
    public class FeedHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private TextView locationView;
        private TextView userNameView;
        private SimpleDraweeView portraitView;
        private FeedUserInfoModel feedInfo;

        private TextView tagView;

        private TextView coinView;
        private SimpleDraweeView levelView;


        public FeedHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            portraitView = (SimpleDraweeView) itemView.findViewById(R.id.sdvPortrait);
            portraitView.setAspectRatio(1.0f);
            locationView = (TextView) itemView.findViewById(R.id.txtLocation);
            tagView = (TextView) itemView.findViewById(R.id.text_view_tag);
            userNameView = (TextView) itemView.findViewById(R.id.text_view_user_name);
            // Only the bottom view for the current detail type is looked up. The other field stays
            // null, and bindData never touches it because it tests the same type.
            if (holderDetailType == LiveHolderDetailType.BOTTOM_COIN) {
                coinView = (TextView) itemView.findViewById(R.id.text_view_coin);
            } else if (holderDetailType == LiveHolderDetailType.BOTTOM_LEVEL) {
                levelView = (SimpleDraweeView) itemView.findViewById(R.id.sdvLevel);
            }
        }

        @Override
        public void bindData(Object model, int position) {
            // The views are filled only when the model, its info and owner_info are all non-null.
            // Otherwise the card keeps whatever an earlier bind left in it.
            if (model != null) {
                NearFlowModel feedModel = (NearFlowModel) model;
                if (feedModel.info != null) {
                    String tag = feedModel.info.text;
                    // feedInfo is assigned before the owner_info check, so a later click uses this
                    // entry even when the views were not refreshed.
                    feedInfo = feedModel.info.toFeedUserInfoModel();
                    if (feedInfo.owner_info != null) {
                        if (holderDetailType == LiveHolderDetailType.BOTTOM_COIN) {
                            // The coin count comes from the row's point field, while the level
                            // used for the 新人 test comes from owner_info.
                            setCoinText(feedModel.point);  //设置音票
                        } else if (holderDetailType == LiveHolderDetailType.BOTTOM_LEVEL) {
                            CommonUtils.hideLevelIcon(levelView, feedInfo.owner_info.level, feedInfo.owner_info.gender);
                        }
                        loadGif(portraitView);  //设置短视频图片，为gif动画
                        setDistance(locationView);
                        setUserName();
                        setTag(tag);

                    }

                }

            }
        }


        private void loadGif(SimpleDraweeView draweeView) {
            // The cover is the gif_url field parsed from the feed's content JSON. Auto-play makes
            // the animation start once it has loaded.
            String coverGifUrl = ShortVideoFeedUtils.parseJsonField(feedInfo.content, "gif_url");
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(coverGifUrl))
                    .setAutoPlayAnimations(true)
                    .build();
            draweeView.setController(controller);
        }

        private void setDistance(TextView distanceView) {
            // Shows the distance exactly as given, with no city or default fallback, unlike
            // LiveHolder.setLocation.
            distanceView.setText(feedInfo.distance);
        }

        private void setTag(String tagString) {
            // An empty or null tag hides the view. Visibility is set on every bind because
            // recycled holders would otherwise keep an earlier state.
            if (TextUtils.isEmpty(tagString)) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(tagString);
            }
        }


        private void setUserName() {
            String name = feedInfo.nickname;
            userNameView.setText(name);
        }

        //设置音票
        private void setCoinText(int count) {
            int level = feedInfo.owner_info.level;
            String realCountText = buildCoinLabel(count, level);
            coinView.setText(realCountText);
        }

        @Override
        public void onClick(View v) {
            // Finds this card's index in feedUsers by matching feedId. If nothing matches,
            // targetPosition stays 0 and the player opens at the first entry.
            int targetPosition = 0;
            for (int i = 0; i < feedUsers.size(); i++) {
                FeedUserInfoModel tmpModel = feedUsers.get(i);
                if (tmpModel != null && tmpModel.feedId == feedInfo.feedId) {
                    targetPosition = i;
                    break;
                }
            }
            //记录网络流埋点
            FeedTracker.trackFeedView(feedInfo, this.getAdapterPosition());

            // The range check means an empty feedUsers list opens nothing.
            if (feedUsers != null && targetPosition < feedUsers.size() && targetPosition >= 0) {
                ShortVideoNavigator.openFeedPlayerAt(getContext(), feedUsers, targetPosition, 0);
            }
        }
    }

    /**
     * Card for a live room. liveModel is replaced on each bind and is what onClick navigates with.
     */
    public class LiveHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private LiveModel liveModel;//直播间的具体信息
        private TextView locationView;
        private TextView tagView;
        private TextView userNameView;
        private SimpleDraweeView portraitView;

        private TextView coinView;
        private SimpleDraweeView levelView;


        public LiveHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            portraitView = (SimpleDraweeView) itemView.findViewById(R.id.sdvPortrait);
            portraitView.setAspectRatio(1.0f);
            locationView = (TextView) itemView.findViewById(R.id.txtLocation);
            userNameView = (TextView) itemView.findViewById(R.id.text_view_user_name);
            tagView = (TextView) itemView.findViewById(R.id.text_view_tag);
            if (holderDetailType == LiveHolderDetailType.BOTTOM_COIN) {
                coinView = (TextView) itemView.findViewById(R.id.text_view_coin);
            } else if (holderDetailType == LiveHolderDetailType.BOTTOM_LEVEL) {
                levelView = (SimpleDraweeView) itemView.findViewById(R.id.sdvLevel);
            }

        }

        @Override
        public void bindData(Object model, int position) {
            if (model != null) {
                NearFlowModel feedModel = (NearFlowModel) model;
                if (feedModel.info != null) {
                    String tag = feedModel.info.text;
                    liveModel = feedModel.info.toLiveModel();
                    if (liveModel.creator != null) {
                        if (holderDetailType == LiveHolderDetailType.BOTTOM_LEVEL) {
                            CommonUtils.hideLevelIcon(levelView, liveModel.creator.level, liveModel.creator.gender);
                        } else if (holderDetailType == LiveHolderDetailType.BOTTOM_COIN) {
                            setCoinText(feedModel.point);  //设置音票
                        }

                        loadPortrait(portraitView);
                        setLocation(locationView);
                        setUserName();
                        setTag(tag);
                    }
                }


            }
        }

        private void loadPortrait(SimpleDraweeView draweeView) {
	        // Requests the creator portrait as a square one third of the screen width, e.g.
	        // 360×360 on a screen 1080 pixels wide.
	        ImageLoader2.displayBanner(liveModel.creator.getPortrait(), draweeView, 0,
			        ResourceUtils.getScreenInfo().getWidth() / 3, ResourceUtils.getScreenInfo().getWidth() / 3);

        }

        private void setLocation(TextView locationView) {
            // Picks the location text in this order: a distance that StringUtils.isBlank does not
            // reject, then the city, then the default location string resource.
            String distance = "";
            if (!StringUtils.isBlank(liveModel.distance)) {
                distance = liveModel.distance;
            } else {
                distance = liveModel.city;
                if (TextUtils.isEmpty(distance)) {
                    distance = ResourceUtils.getString(R.string.default_user_tab_location);
                }
            }
            locationView.setText(distance);
        }

        private void setUserName() {
            String name = liveModel.creator.nick;
            userNameView.setText(name);
        }

        //设置音票
        private void setCoinText(int count) {
            // The level for the 新人 test comes from the room creator, while the count passed in is
            // the row's point.
            int level = liveModel.creator.level;
            String realCountText = buildCoinLabel(count, level);
            coinView.setText(realCountText);
        }


        private void setTag(String tagString) {
            if (TextUtils.isEmpty(tagString)) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(tagString);
            }
        }


        @Override
        public void onClick(View v) {
            if (liveModel != null) {
                // Sets pub_stat on the bound model before navigating. The room route also gets
                // tabKey, the adapter position and the distance.
                liveModel.pub_stat = 1;
                DMGT.gotoRoomWithTab(getContext(), liveModel, "neigbor", tabKey, getAdapterPosition(), liveModel.distance);
            }
        }
    }

    /**
     * Chooses which detail every card shows along its bottom, fixed once for each adapter.
     */
    public enum LiveHolderDetailType {
        BOTTOM_COIN,//底部信息为音票
        BOTTOM_LEVEL,//底部信息为等级
    }
}
