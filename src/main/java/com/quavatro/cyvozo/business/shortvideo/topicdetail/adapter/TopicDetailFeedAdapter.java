/*
 * Builds the topic detail feed list and shows a pending upload as a placeholder row at the top.
 * onCreateItemViewHolder maps view type 2 and unknown types to TopicFeedViewHolder, 3 to
 * TopicDemoFeedViewHolder and 4 to the upload holder, and hands each one the adapter and tab key.
 * As UploadCallback, upload start inserts a type-4 row at position 0, publication records the new
 * feed on that row and in feeds, and failure removes the row. The feeds list is separate from the
 * base adapter's items, and its setters touch only feeds and call no notify method.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.BaseThreeVideoViewHolder;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.entity.TopicUploadItem;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.holder.TopicDemoFeedViewHolder;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.holder.TopicDetailUploadViewHolder;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.holder.TopicFeedViewHolder;
import com.quavatro.cyvozo.business.shortvideo.upload.callback.UploadCallback;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情页Feed Item的adapter
 * 支持视频上传
 */
public class TopicDetailFeedAdapter extends InkeBaseRecyclerAdapter implements UploadCallback {
    /**
     * Replaced by setFeeds, appended to by addFeeds and prepended to by onFeedPublished; getFeeds
     * returns this live list itself, not a copy.
     */
    private ArrayList<FeedUserInfoModel> feeds = new ArrayList<>();
    /**
     * Passed only to TopicDemoFeedViewHolder for type-3 rows.
     */
    private boolean topicMode;

    /**
     * 当前页面对应的tab key，传给各个item holder
     */
    private String tabKey;

    public void setTopic(TopicEntity mTopicEntity) {
        this.topic = mTopicEntity;
    }

    /**
     * Null until setTopic is called, and while it is null isAdmin returns false.
     */
    private TopicEntity topic;

    public TopicDetailFeedAdapter(Context context, boolean topicMode, String tabKey) {
        super(context);
        this.topicMode = topicMode;
        this.tabKey = tabKey;
    }

    @Override
    public BaseRecycleViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BaseThreeVideoViewHolder inKeHolder;

        // Each branch inflates without attaching to parent; types 2, 3 and the default share the
        // same demo item layout and differ only in holder class.
        switch (viewType) {

            case 2:     // 作品列表item
                View topicFeedItemView = inflater.inflate(R.layout.home_short_video_topic_demo_item, parent, false);
                inKeHolder = new TopicFeedViewHolder(topicFeedItemView, this, tabKey);
                break;

            case 3:
                View topicFeedInviteItemView = inflater.inflate(R.layout.home_short_video_topic_demo_item, parent, false);
                inKeHolder = new TopicDemoFeedViewHolder(topicFeedInviteItemView, this, topicMode, tabKey);
                break;

            case 4:  // 作品上传item
                View uploadItemView = inflater.inflate(R.layout.topic_detail_video_upload_item, parent, false);
                inKeHolder = new TopicDetailUploadViewHolder(uploadItemView, this, tabKey);
                break;

            // Any type other than 3 or 4 gets the same holder as type 2.
            default:
                View defaultView = inflater.inflate(R.layout.home_short_video_topic_demo_item, parent, false);
                inKeHolder = new TopicFeedViewHolder(defaultView, this, tabKey);
                break;
        }

        return inKeHolder;
    }

    /**
     * 替换数据，传入为空时保留原有数据
     */
    public void setFeeds(List<FeedUserInfoModel> feedUserInfoModels) {
        // An empty list leaves the current feeds untouched, so this call cannot be used to clear
        // them.
        if (!CollectionUtils.isEmpty(feedUserInfoModels)) {
            this.feeds.clear();
            this.feeds.addAll(feedUserInfoModels);
        }
    }

    /**
     * 添加数据
     */
    public void addFeeds(List<FeedUserInfoModel> feedUserInfoModels) {
        // Appends in order with no duplicate check; empty input is ignored.
        if (!CollectionUtils.isEmpty(feedUserInfoModels)) {
            this.feeds.addAll(feedUserInfoModels);
        }
    }

    public List<FeedUserInfoModel> getFeeds() {
        return feeds;
    }

    /**
     * 登陆用户是否为话题管理员
     */
    public boolean isAdmin() {
        boolean isAdmin = false;
        if (topic != null) {
            UserManager userManager = UserManager.getInstance();
            int loginUserId = userManager.getUid();
            // A uid of zero or below never counts, so a uid of 0 does not match a topic whose
            // admin uid is also 0.
            if (loginUserId > 0 && loginUserId == topic.getAdminUid()) {
                isAdmin = true;
            }
        }
        return isAdmin;
    }

    @Override
    public void onStart(ShortVideoUploadParam shortVideoUploadParam) {
        //第一个是发布上传控项
        if (getItemCount() > 0) {
            // Only a type-4 row at position 0 can block the insert: if its feedInfo is still null,
            // that earlier upload has not published yet and no second placeholder is added.
            int itemType = getItemViewType(0);
            if (4 == itemType) {
                RecyclerItemModel inKeHolderModel = getItem(0);
                // The cast relies on every type-4 row carrying a TopicUploadItem, as built below.
                TopicUploadItem uploadEntity = (TopicUploadItem) inKeHolderModel.getData();
                if (uploadEntity.feedInfo == null) {
                    return;//不允许连续上传的情展示，需要在返回结果之后，再上传才展示
                }
            }
        }


        // Otherwise a new placeholder holding the upload parameters goes to the head of items and
        // the whole list is redrawn; e.g. after a published upload, its old row stays just below
        // the new one at index 1.
        TopicUploadItem uploadEntity = new TopicUploadItem();
        uploadEntity.uploadParam = shortVideoUploadParam;
        RecyclerItemModel uploadItem = new RecyclerItemModel(4, uploadEntity);
        this.items.add(0, uploadItem);
        notifyDataSetChanged();
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onFeedPublished(FeedUserInfoModel feedUserInfoModel) {
        if (getItemCount() > 0) {
            int itemType = getItemViewType(0);
            // Only acts when the top row is an upload placeholder; otherwise the published feed is
            // not recorded and feeds is unchanged.
            if (4 == itemType) {
                RecyclerItemModel inKeHolderModel = items.get(0);
                if (inKeHolderModel != null && inKeHolderModel.getData() != null) {
                    TopicUploadItem uploadEntity = (TopicUploadItem) inKeHolderModel.getData();
                    // A non-null feedInfo marks this upload as finished, which lets the next
                    // onStart add a new row.
                    uploadEntity.feedInfo = feedUserInfoModel;
                }

                // Both branches leave the new feed first in feeds.
                if (CollectionUtils.isEmpty(this.feeds)) {
                    feeds.add(feedUserInfoModel);
                } else {
                    feeds.add(0, feedUserInfoModel);
                }
            }
        }

    }

    @Override
    public void onFailure(String s) {
        ToastUtils.show(ResourceUtils.getString(R.string.send_shortvideo_fail)); // 提示发送失败

        // The toast shows on every failure, but a row is removed only when position 0 holds a
        // type-4 placeholder.
        if (getItemCount() > 0) {
            int itemType = getItemViewType(0);
            if (4 == itemType)
                removeItem(0);
        }
    }
}
