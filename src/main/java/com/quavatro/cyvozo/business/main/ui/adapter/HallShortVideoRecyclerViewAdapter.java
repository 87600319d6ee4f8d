/*
 * Builds the rows of a short-video hall list by choosing a layout and holder from each row model's
 * view type, and keeps the last-made test-B, activity and topic holders in public fields. Rows
 * with no model get type 0 and fall to the default test-B holder. That holder, like type 9,
 * receives this adapter's own feed list. When a holder is attached to the window, topic rows (type
 * 21) get onRecycled and nearby rows (type 22) start their red-bar animation. The nested nearby
 * holder fills up to four cover images from a nearby feed. On click it caches its users on
 * ShortVideoNearbyPresenter before opening a link or the nearby page.
 */
package com.quavatro.cyvozo.business.main.ui.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.BaseTwoVideoViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.main.ui.view.cell.HallShortVideoTestBViewHolder4RecyclerView;
import com.quavatro.cyvozo.business.main.ui.view.cell.HallShortVideoTitleViewHolder;
import com.quavatro.cyvozo.business.shortvideo.ShortVideoLauncher;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.IFeed;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.NearbyBusinessFeed;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.nearby.presenter.ShortVideoNearbyPresenter;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.shortvideo.topic.adapter.TopicGatherAdapter;
import com.quavatro.cyvozo.business.shortvideo.ui.cell.HallShortVideoLiveCircleViewHolder;
import com.quavatro.cyvozo.business.shortvideo.ui.cell.HomeShortVideoActivityHolder;
import com.quavatro.cyvozo.business.shortvideo.ui.cell.HomeShortVideoSpecialHolder;
import com.quavatro.cyvozo.business.shortvideo.ui.cell.HomeShortVideoTopicHolder;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.PageTarget;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 大厅短视频卡片 RecyclerView Adapter
 */
public class HallShortVideoRecyclerViewAdapter extends InkeBaseRecyclerAdapter {
    /**
     * Tab key passed to the activity and nearby holders; the constructor always overwrites the
     * "video" initial value.
     */
    private String tabKey = "video";
    /**
     * One list instance shared with every test-B holder; setFeeds changes it in place, so this
     * reference is the one the adapter keeps updating.
     */
    private ArrayList<IFeed> feeds = new ArrayList<IFeed>();
    private List<TopicEntity> topics = new ArrayList<TopicEntity>();
    protected Activity context;
    /**
     * Each of these three public fields holds only the most recently created holder of its kind; a
     * newer holder overwrites the older one. testBHolder is set by both type 9 and the default
     * branch.
     */
    public HallShortVideoTestBViewHolder4RecyclerView testBHolder;
    public HomeShortVideoActivityHolder activityHolder;
    public HomeShortVideoTopicHolder topicHolder;

    public HallShortVideoRecyclerViewAdapter(Activity context, String tabKey) {
        super(context);
        this.tabKey = tabKey;
        this.context = context;
    }

    /**
     * Maps a view type to a layout and holder. Types 20 and 22 get the tab key, while 21 and 23
     * use the fixed source string "feed_topic_guide". Type 25 comes from TopicGatherAdapter's
     * factory, which gets the inflater but not the parent. Any unlisted type, including 0 for a
     * missing model, builds the same test-B holder as type 9.
     */
    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder;
        switch (viewType) {
            case 3: {
                View view = inflater.inflate(R.layout.home_live_item_no_live, parent, false);
                holder = new NoLiveVieHolder(view);
                break;
            }
            case 9: {
                View view = inflater.inflate(R.layout.home_short_video_test_b_item, parent, false);
                testBHolder = new HallShortVideoTestBViewHolder4RecyclerView(context, view, feeds);
                holder = testBHolder;
                break;
            }
            case 20: {
                View view = inflater.inflate(R.layout.home_short_video_activity_item, parent, false);
                activityHolder = new HomeShortVideoActivityHolder(view, tabKey);
                holder = activityHolder;
                break;
            }
            case 21: {
                View view = inflater.inflate(R.layout.home_short_video_activity_topic_item, parent, false);
                topicHolder = new HomeShortVideoTopicHolder(view, "feed_topic_guide");
                holder = topicHolder;
                break;
            }
            case 22: {
                View view = inflater.inflate(R.layout.short_video_tab_nearby_item, parent, false);
                holder = new ShortVideoNearbyHolder(view, tabKey);
                break;
            }
            case 23: {
                View view = inflater.inflate(R.layout.home_short_video_activity_special_item, parent, false);
                holder = new HomeShortVideoSpecialHolder(view, "feed_topic_guide");
                break;
            }
            case 24: {
                View view = inflater.inflate(R.layout.home_short_video_live_circle_item, parent, false);
                holder = new HallShortVideoLiveCircleViewHolder(view);
                break;
            }
            case 25: {
                holder = TopicGatherAdapter.TopicGatherViewHolder.create(inflater, "feed_topic_list", 11);
                break;
            }
            case 26: {
                View view = inflater.inflate(R.layout.home_short_video_title_item, parent, false);
                holder = new HallShortVideoTitleViewHolder(view);
                break;
            }
            default: {
                View view = inflater.inflate(R.layout.home_short_video_test_b_item, parent, false);
                testBHolder = new HallShortVideoTestBViewHolder4RecyclerView(context, view, feeds);
                holder = testBHolder;
                break;
            }
        }
        return holder;
    }


    /**
     * holder 附加到窗口时，通知话题卡片并启动附近卡片的动画
     *
     * @param holder
     */
    public void onHolderAttached(BaseRecycleViewHolder holder) {
        // Base attach handling runs first. The checks use getItemViewType, so the casts match the
        // holders that createItemViewHolder made for those types.
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 21) {
            HomeShortVideoTopicHolder topicHolder = (HomeShortVideoTopicHolder) holder;
            // Topic rows have onRecycled called on every attach, not only when recycled.
            topicHolder.onRecycled();
        }

        if (holder.getItemViewType() == 22) {
            ShortVideoNearbyHolder nearbyHolder = (ShortVideoNearbyHolder) holder;
            nearbyHolder.startRedBarAnimation();
        }
    }

    /**
     * RecyclerView calls this and it forwards to onHolderAttached, so every holder this adapter
     * receives must be a BaseRecycleViewHolder.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onHolderAttached((BaseRecycleViewHolder) holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 when there is no model at this position, which createItemViewHolder treats as
        // the default test-B type.
        RecyclerItemModel model = getItem(position);
        return model == null ? 0 : model.getViewType();
    }

    /**
     * Replaces the shared list's content only when the input has entries; a null or empty argument
     * keeps the previous feeds. The list is cleared and refilled rather than reassigned, so
     * holders given it at creation hold the same object.
     */
    public void setFeeds(ArrayList<IFeed> feeds) {
        if (!CollectionUtils.isEmpty(feeds)) {
            this.feeds.clear();
            this.feeds.addAll(feeds);
        }
    }

    /**
     * Returns the internal list itself, not a copy, so a caller's changes alter the same list
     * handed to test-B holders.
     */
    public List<IFeed> getFeeds() {
        return this.feeds;
    }

    /**
     * 短视频 附近
     */
    public static class ShortVideoNearbyHolder extends BaseTwoVideoViewHolder implements ItemClickListener {
        /**
         * Link from the last bound nearby feed; when it is empty, a click opens the nearby page
         * directly.
         */
        private String link;
        private String tabKey;
        private TextView userNumView;
        private TextView userSubView;
        /**
         * Four cover slots, filled in the order of the non-null users kept from the feed.
         */
        private SimpleDraweeView[] coverViews;
        /**
         * Users kept by the last bind, at most four; they are copied into
         * ShortVideoNearbyPresenter.cachedFeeds on click.
         */
        private List<FeedUserInfoModel> users;
        private View redBar;
        private LottieAnimationView animationView;
        /**
         * Created on the first call to startRedBarAnimation, so repeated attaches do not add more
         * listeners to the animation view.
         */
        private Animator.AnimatorListener redBarListener;

        public ShortVideoNearbyHolder(View itemView, String tabKey) {
            super(itemView);
            this.tabKey = tabKey;
            userNumView = (TextView) findView(R.id.txt_short_video_user_num);
            userSubView = (TextView) findView(R.id.txt_short_video_user_sub);
            coverViews = new SimpleDraweeView[4];
            coverViews[0] = (SimpleDraweeView) findView(R.id.img_cover_1);
            coverViews[1] = (SimpleDraweeView) findView(R.id.img_cover_2);
            coverViews[2] = (SimpleDraweeView) findView(R.id.img_cover_3);
            coverViews[3] = (SimpleDraweeView) findView(R.id.img_cover_4);
            users = new ArrayList<FeedUserInfoModel>(4);
            redBar = findView(R.id.red_bar);
            // The holder handles its own clicks through onItemClick.
            setOnItemClickListener(this);
            animationView = (LottieAnimationView) findView(R.id.animation_view);
        }

        @Override
        public void bindData(Object model, int position) {
            NearbyBusinessFeed nearbyBusinessFeed = (NearbyBusinessFeed) model;
            if (nearbyBusinessFeed != null) {
                // Counts of 499 and above show "499" with the extra suffix string. For example, uv
                // 620 shows "499" plus the suffix, while uv 12 shows "12" with an empty suffix.
                if (nearbyBusinessFeed.uv >= 499) {
                    userNumView.setText("499");
                    userSubView.setText(ResourceUtils.getString(R.string.shortvideo_nearby_num_sub));
                } else {
                    userNumView.setText(String.valueOf(nearbyBusinessFeed.uv));
                    userSubView.setText("");
                }
                // Link, users and covers are reset on every bind because the holder may be reused
                // for another feed. A slot with no usable cover URL stays empty instead of showing
                // an old image.
                link = nearbyBusinessFeed.link;
                users.clear();
                for (SimpleDraweeView coverView : coverViews) {
                    coverView.setImageURI((Uri) null);
                }
                if (!CollectionUtils.isEmpty(nearbyBusinessFeed.lbs_feeds)) {
                    int size = nearbyBusinessFeed.lbs_feeds.size();
                    // max counts null entries too, so a list like [null, A, B] gives max 3, yet
                    // only two users are kept before the loop runs out.
                    int max = size > 4 ? 4 : size;
                    // The loop stops at the end of the list or once max users are kept; null
                    // entries are skipped and take no slot.
                    for (int i = 0; i < size && users.size() < max; i++) {
                        FeedUserInfoModel user = nearbyBusinessFeed.lbs_feeds.get(i);
                        if (user != null) {
                            if (!StringUtils.isEmpty((CharSequence) user.content)) {
                                String cover = ShortVideoFeedUtils.parseJsonField(user.content, "cover_url");
                                // The parsed cover_url goes through buildSizeUrl with 92 and 160
                                // before loading.
                                cover = ImageUrlBuilder.buildSizeUrl(cover, 92, 160);
                                if (!StringUtils.isEmptyString(cover)) {
                                    // The slot index is users.size() before this user is added, so
                                    // the n-th non-null user fills slot n even when earlier
                                    // entries were null.
                                    ImageLoader.loadImage(coverViews[users.size()], cover, ImageRequest.CacheChoice.DEFAULT, user.color, R.drawable.short_video_default_bg);
                                }
                            }
                            // A user is kept even with empty content or no cover URL; its slot
                            // stays blank, but the user still counts toward max and the click
                            // cache.
                            users.add(user);
                        }

                    }
                }
            }
        }

        /**
         * Plays the Lottie animation on each call. The listener hides the red bar and shows the
         * animation view when the animation starts, and reverses both when it ends.
         */
        public void startRedBarAnimation() {
            if (redBarListener == null) {
            redBarListener = new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    redBar.setVisibility(View.GONE);
                    animationView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    redBar.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            };
            animationView.addAnimatorListener(redBarListener);
            }
            animationView.playAnimation();
        }

        @Override
        public void onItemClick(View view, BaseRecycleViewHolder baseViewHolder, int position) {
            // Fast repeated clicks on this view are ignored.
            if (ClickUtils.isFastDoubleClick(view)) {
                return;
            }

            if (!CollectionUtils.isEmpty(users)) {
                int size = users.size();
                // A fresh list is made on each click that has users; when users is empty,
                // cachedFeeds keeps whatever it held before.
                ShortVideoNearbyPresenter.cachedFeeds = new ArrayList<>(size);
                ShortVideoNearbyPresenter.cachedFeeds.addAll(users);
            }

            // An empty link falls back to the nearby page for this tab; otherwise the link is
            // routed with the tab key.
            if (StringUtils.isEmptyString(link)) {
                ShortVideoLauncher.openShortVideoNearby(getContext(), tabKey);
            } else {
                UrlRouter.openLink(getContext(), link, tabKey);
            }
        }
    }


    /**
     * Row for type 3 with a single button; bindData does nothing because the row shows no per-item
     * data.
     */
    static class NoLiveVieHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private TextView goToHotView;

        public NoLiveVieHolder(View itemView) {
            super(itemView);
            goToHotView = (TextView) findView(R.id.tv_goto_hot);
            if (goToHotView != null) {
                goToHotView.setOnClickListener(this);
            }
        }

        @Override
        public void bindData(Object model, int position) {
        }

        @Override
        public void onClick(View v) {
            // A click on the button posts PageTarget(1) on the default EventBus and also
            // dispatches message 2081 with zero arguments and no object.
            switch (v.getId()) {
                case R.id.tv_goto_hot:
                    EventBus.getDefault().post(new PageTarget(1));
                    MessageDispatcher.getInstance().dispatch(2081, 0, 0, null);
                    break;
            }
        }
    }
}
