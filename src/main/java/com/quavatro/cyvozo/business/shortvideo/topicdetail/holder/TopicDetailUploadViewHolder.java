/*
 * Binds a TopicUploadItem into a grid cell: the local cover file found by ShortVideoUploadHelper
 * is loaded, and the upload view is marked uploaded when the item already has a feed. A click is
 * wrapped in an AspectJ join point and a TopicUploadClickClosure and handed to RoomVisitorAspect,
 * and handleClick runs only when that closure is run. For an uploaded item it finds the feed's
 * index in the adapter's feed list and opens the player there. The uploadItem and position stored
 * by bindData are the state the click reads.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.holder;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.shortvideo.BaseThreeVideoViewHolder;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.adapter.TopicDetailFeedAdapter;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.entity.TopicUploadItem;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.ui.TopicDetailUploadView;
import com.quavatro.cyvozo.business.shortvideo.upload.helper.ShortVideoUploadHelper;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TopicDetailUploadViewHolder extends BaseThreeVideoViewHolder implements View.OnClickListener {
    protected SimpleDraweeView coverView;
    protected TopicDetailFeedAdapter adapter;
    private TopicDetailUploadView uploadView;
    private TopicUploadItem uploadItem;
    protected FeedUserInfoModel feedInfo;
    protected int position;
    protected String tabKey;
    /**
     * Static join point for onClick, built once in the static block and reused for every click's
     * runtime join point.
     */
    private static JoinPoint.StaticPart clickJoinPoint;


    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("TopicDetailUploadViewHolder.java", TopicDetailUploadViewHolder.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.topicdetail.holder.TopicDetailUploadViewHolder", "android.view.View", "view", "", "void"), 61);
    }

    public TopicDetailUploadViewHolder(View itemView, TopicDetailFeedAdapter adapter, String tabKey) {
        super(itemView);
        this.tabKey = tabKey;
        this.adapter = adapter;
        coverView = (SimpleDraweeView) findView(R.id.img_cover);
        uploadView = (TopicDetailUploadView) itemView.findViewById(R.id.topic_detail_upload_item);
        // Only a click listener is registered in this constructor; no long-click listener is set
        // here.
        itemView.setOnClickListener(this);
    }


    @Override
    public void bindData(Object object, int position) {
        // The position is stored even for objects that are not a TopicUploadItem; those are
        // otherwise ignored and leave uploadItem from the previous binding.
        this.position = position;
        if (object instanceof TopicUploadItem) {
            uploadItem = (TopicUploadItem) object;

            String coverPath = ShortVideoUploadHelper.getFilePathByType(uploadItem.uploadParam, "cover");

            if (!StringUtils.isEmpty(coverPath)) {
                ImageLoader.loadImage(coverView, coverPath, ImageRequest.CacheChoice.DEFAULT);
            }
            // Uploaded state depends only on whether a feed is attached; the same null check gates
            // clicks in handleClick.
            uploadView.setUploaded(uploadItem.feedInfo != null);
        }
    }


    // 点击已上传的视频时，在列表中找到它的位置并打开播放页
    static final void handleClick(TopicDetailUploadViewHolder holder, View view, JoinPoint point) {
        if (!ClickUtils.isFastClick(1000L, view)) {
            if (holder.uploadItem != null && holder.uploadItem.feedInfo != null) {
                // The feed is copied into the holder so openFeedPlayer receives it; it is set only
                // on an accepted click, never at bind time.
                holder.feedInfo = holder.uploadItem.feedInfo;
                List<FeedUserInfoModel> feedUserInfoModels = holder.adapter.getFeeds();
                if (!CollectionUtils.isEmpty(feedUserInfoModels)) {
                    int position = 0;
                    FeedUserInfoModel model = null;
                    int days = feedUserInfoModels.size();
                    if (holder.position < days) {
                        model = feedUserInfoModels.get(holder.position);
                    }

                    // The cached bind position is kept only if the feed there has the same feedId;
                    // otherwise the first feed with that id wins, and with no match the player
                    // opens at 0. Example: bound at 3 but the feed now sits at 1, so it opens at
                    // 1.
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
                    // resolveFromCode turns 7 into 13 or 14 for the hot and new topic tabs; any
                    // other tab key keeps 7.
                    from = TopicFeedViewHolder.resolveFromCode(from, holder.tabKey);
                    ShortVideoNavigator.openFeedPlayer(holder.getContext(), holder.feedInfo, feedUserInfoModels, position, from);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The join point carries this holder as both this and target and the view as its argument;
        // the array order holder, view, join point must match what TopicUploadClickClosure.run
        // reads.
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = new Object[]{this, v, point};
        aspect.aroundOnClick((new TopicUploadClickClosure(args)).linkClosureAndJoinPoint(69648));
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
