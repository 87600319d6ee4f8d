/*
 * Shows one topic feed as a grid cell and drives its actions. bindData stores the feed and
 * position, loads the resized cover and shows the top badge for admins. A click is wrapped in an
 * AspectJ join point and a TopicFeedClickClosure for RoomVisitorAspect, and handleClick opens the
 * player at the feed's index in the adapter's feed list. On the hot tab an admin's long press
 * opens TopicFeedPopupMenu, whose choices call TopSpecialPresenter and, on success, update or
 * remove the feed in the adapter in place.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.holder;

import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.BaseThreeVideoViewHolder;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.player.util.ShortVideoFeedUtils;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.adapter.TopicDetailFeedAdapter;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.presenter.TopSpecialPresenter;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.ui.TopicFeedPopupMenu;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TopicFeedViewHolder extends BaseThreeVideoViewHolder {

    protected SimpleDraweeView coverView;
    protected TopicDetailFeedAdapter adapter;
    protected FeedUserInfoModel feedInfo;
    protected int position;
    protected String tabKey;
    protected ImageView topView;
    /**
     * Per-holder presenter used by the long-press menu to top, untop or hide the bound feed.
     */
    protected TopSpecialPresenter topicApi;
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("TopicFeedViewHolder.java", TopicFeedViewHolder.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.topicdetail.holder.TopicFeedViewHolder", "android.view.View", "view", "", "void"), 84);
    }



    public TopicFeedViewHolder(View itemView, TopicDetailFeedAdapter adapter, String tabKey) {
        super(itemView);
        this.tabKey = tabKey;
        this.adapter = adapter;
        coverView = (SimpleDraweeView) findView(R.id.img_cover);
        topView = (ImageView) findView(R.id.iv_top);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        topicApi = new TopSpecialPresenter();
    }

    @Override
    public void bindData(Object object, int position) {
        this.position = position;
        // The cast has no type check, so only a FeedUserInfoModel or null may be bound here; null
        // skips every view update.
        feedInfo = (FeedUserInfoModel) object;
        if (feedInfo != null) {
            //置顶
            if (adapter.isAdmin() && isTopCategory(feedInfo.category)) {
                // Shown only to admins and only for category 9; every other case hides it with
                // GONE.
                topView.setVisibility(View.VISIBLE);
            } else {
                topView.setVisibility(View.GONE);
            }

            // The cover URL comes from the cover_url field of the feed's JSON content and is
            // resized to 184 by 320, with the feed color and default background as placeholder.
            String url = ShortVideoFeedUtils.parseJsonField(feedInfo.content, "cover_url");
            if (!StringUtils.isEmpty(url)) {
                url = ImageUrlBuilder.buildSizeUrl(url, 184, 320);
                if (!StringUtils.isEmpty(url)) {
                    ImageLoader.loadImageWithPlaceholder(coverView, url,
                            ImageRequest.CacheChoice.DEFAULT,
                            feedInfo.color, R.drawable.short_video_default_bg);
                }
            } else {
                // Clearing the image when there is no cover keeps a recycled cell from showing the
                // previous feed's cover.
                coverView.setImageURI((String) null);
            }
        }
    }

    /**
     * category，-1表示普通视频，9表示置顶
     */
    private boolean isTopCategory(int category) {
        return category == 9;
    }

    /**
     * Matches by reference to the same model object, not by feedId, so a model replaced by a
     * reload is not found and the result is -1.
     */
    private static int indexOfFeed(List<RecyclerItemModel> dataList, FeedUserInfoModel model) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getData() == model) {
                return i;
            }
        }
        return -1;
    }


    // 在列表中找到被点击的视频位置并打开播放页
    static final void handleClick(TopicFeedViewHolder holder, View view, JoinPoint point) {
        // Ignored when nothing is bound or when ClickUtils reports a repeat click on this view
        // within 1000 ms.
        if (holder.feedInfo != null) {
            if (!ClickUtils.isFastClick(1000L, view)) {
                List<FeedUserInfoModel> feedUserInfoModels = holder.adapter.getFeeds();
                if (!CollectionUtils.isEmpty(feedUserInfoModels)) {
                    int position = 0;
                    FeedUserInfoModel model = null;
                    int days = feedUserInfoModels.size();
                    // The bind position is trusted only if the feed at that index has the same
                    // feedId; otherwise the first feed with that id is used, falling back to 0
                    // when none matches. Example: bound at 5 but the feed now sits at 4, so the
                    // player opens at 4.
                    if (holder.position < days) {
                        model = feedUserInfoModels.get(holder.position);
                    }

                    if (model == null || model.feedId != holder.feedInfo.feedId) {
                        for (int i = 0; i < days; i++) {
                            FeedUserInfoModel fromCode = feedUserInfoModels.get(i);
                            if (fromCode.feedId == holder.feedInfo.feedId) {
                                position = i;
                                break;
                            }
                        }
                    } else {
                        position = holder.position;
                    }

                    int from = 7;
                    from = TopicFeedViewHolder.resolveFromCode(from, holder.tabKey);
                    ShortVideoNavigator.openFeedPlayer(holder.getContext(), holder.feedInfo, feedUserInfoModels, position, from);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // handleClick runs only when RoomVisitorAspect runs the TopicFeedClickClosure, whose state
        // order holder, view, join point must match this array.
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = new Object[]{this, v, point};
        aspect.aroundOnClick((new TopicFeedClickClosure(args)).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns 13 for feed_topic_hot, 14 for feed_topic_new, and the given code unchanged for any
     * other key, including null.
     */
    public static int resolveFromCode(int from, String tabKey) {
        if ("feed_topic_hot".equals(tabKey)) {
            from = 13;
        } else if ("feed_topic_new".equals(tabKey)) {
            from = 14;
        }
        return from;
    }

    @Override
    public boolean onLongClick(View view) {

        // The menu is offered only to admins on the hot tab. The long press is consumed only when
        // the menu is shown.
        if (feedInfo != null && adapter.isAdmin() && this.tabKey != null && this.tabKey.equals("feed_topic_hot")) {
            List<FeedUserInfoModel> feedUserInfoModelsList = adapter.getFeeds();
            if (!CollectionUtils.isEmpty(feedUserInfoModelsList)) {
                int position = getLayoutPosition();
                if (position < feedUserInfoModelsList.size()) {
                    // Capturing the model keeps menu actions on the feed shown when the menu
                    // opened, even if the holder is rebound before a choice is made.
                    final FeedUserInfoModel _model = feedInfo;
                    boolean isTopped = feedInfo.category == 9 ? true : false;
                    new TopicFeedPopupMenu(view.getContext(), view, new TopicFeedPopupMenu.TopicFeedMenuCallback() {
                        @Override
                        public void onTopChanged(boolean isToped) {
                            // A true flag sends type 0, which cancels the top; false sends type 1.
                            if (isToped) {
                                setTopState(_model, 0);
                            } else {
                                setTopState(_model, 1);
                            }
                        }

                        @Override
                        public void onDelete() {
                            deleteFeed(_model);
                        }
                    }, isTopped);
                    return true;
                }
            }


        }
        return false;
    }

    private void setTopState(final FeedUserInfoModel model, final int type) {
        if (model != null) {
//            type  1：置顶，0：取消置顶
            String topicId = model.topicId;
            long feedId = model.feedId;
            int feed_uid = model.uid;
            topicApi.refreshTop(topicId, feedId, feed_uid, type, new TopSpecialPresenter.TopSetTopCallback() {
                @Override
                public void onSuccess5() {
                    // Updates the item holding the changed feed. Setting category
                    // to 9 or -1 locally lets the badge redraw without a reload.
                    List<RecyclerItemModel> dataList = adapter.getItems();
                    // An index of -1 means the model object is no longer among the adapter items,
                    // so no toast is shown and nothing is redrawn.
                    int index = indexOfFeed(dataList, model);
                    if (index < 0) {
                        return;
                    }
                    RecyclerItemModel inKeHolderModel = dataList.get(index);
                    FeedUserInfoModel data = (FeedUserInfoModel) inKeHolderModel.getData();
                    if (type == 1) {
                        data.category = 9;
                        ToastUtils.show("置顶成功");

                    } else {
                        data.category = -1;
                        ToastUtils.show("已取消置顶");
                    }
                    // Redraws only this item so bindData re-evaluates the badge from the new
                    // category.
                    adapter.notifyItemChanged(index);
                }

                @Override
                public void onFail5() {
                    // Failure only shows a toast; category and badge stay as they were.
                    ToastUtils.show("操作失败");
                }
            });
        }

    }

    private void deleteFeed(final FeedUserInfoModel model) {

        if (model != null) {
            String topicId = model.topicId;
            long feedId = model.feedId;
            int uid = model.uid;
            topicApi.hideItem(topicId, feedId, new TopSpecialPresenter.TopSetTopCallback() {
                @Override
                public void onSuccess5() {
                    List<FeedUserInfoModel> feedUserInfoList = adapter.getFeeds();

                    List<RecyclerItemModel> dataList = adapter.getItems();
                    int adapterPosition = indexOfFeed(dataList, model);
                    if (adapterPosition < 0) {
                        return;
                    }
                    // The item is removed from the adapter's item list first, then its model from
                    // the feed list, so both lists drop the same feed before any notify call.
                    RecyclerItemModel holderModel = dataList.remove(adapterPosition);
                    FeedUserInfoModel data = (FeedUserInfoModel) holderModel.getData();
                    feedUserInfoList.remove(data);
                    adapter.notifyItemRemoved(adapterPosition);
                    // The count is the feed list size after removal minus the position, and the
                    // refresh lets later cells rebind with new positions; e.g. size 4 after
                    // removing at 2 refreshes 2 items from 2, while removing at 4 leaves size 4
                    // and skips it.
                    if (adapterPosition != feedUserInfoList.size()) {
                        adapter.notifyItemRangeChanged(adapterPosition, feedUserInfoList.size() - adapterPosition);
                    }
                }

                @Override
                public void onFail5() {
                    ToastUtils.show("操作失败");
                }
            });
        }
    }

}
