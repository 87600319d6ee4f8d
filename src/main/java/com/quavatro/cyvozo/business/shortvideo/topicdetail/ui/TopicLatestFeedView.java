/*
 * Latest tab of the topic detail pager, using a TopicDetailTopPresenter under the key
 * feed_topic_new. While attached, it listens on EventBus. Upload state events update its feed
 * adapter, and a TopicDetailTabData naming this view's topic stores that topic.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.event.TopicDetailTabData;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.presenter.TopicDetailBasePresenter;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.presenter.TopicDetailTopPresenter;
import com.quavatro.cyvozo.business.shortvideo.upload.event.UploadTaskState;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

public class TopicLatestFeedView extends AbstractTopicFeedView {

    public TopicLatestFeedView(Context context) {
        super(context);
    }

    public TopicLatestFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TopicDetailBasePresenter createPresenter(String topicId, String tabKey, TopicDetailFeedCallback topicDetailFeedView) {
        return new TopicDetailTopPresenter(topicId, tabKey, topicDetailFeedView);
    }

    @Override
    protected String getTabKey() {
        return "feed_topic_new";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Events are dropped until the adapter exists. Type 0 scrolls to the top and passes the upload
     * param to the adapter, 2 passes the published feed, 3 passes the failure message, and any
     * other type is ignored.
     */
    public void onEventMainThread(UploadTaskState event) {
        if (feedAdapter == null) {
            return;
        }
        switch (event.eventType) {
            case 0:
                recyclerView.scrollToPosition(0);
                feedAdapter.onStart(event.uploadParam);
                break;
            case 2:
                // The published feed is tagged with this tab's topic. When a user is signed in,
                // the owner's nick and portrait become the user's, or the user becomes the owner
                // when none is set.
                if(event.feedUserInfo != null) {
                    event.feedUserInfo.topicId = topicId;
                    event.feedUserInfo.topicName = topicName;
                    UserModel user = UserManager.getInstance().getCurrentUser();
                    if(user != null) {
                        if(event.feedUserInfo.owner_info != null) {
                            event.feedUserInfo.owner_info.nick = user.nick;
                            event.feedUserInfo.owner_info.portrait = user.getPortrait();
                        } else {
                            event.feedUserInfo.owner_info = user;
                        }
                    }
                }
                feedAdapter.onFeedPublished(event.feedUserInfo);
                break;
            case 3:
                feedAdapter.onFailure(event.message);
                break;
            default:
                break;
        }
    }

    /**
     * No tab key is checked here. Any valid topic whose id equals this view's topicId is stored.
     */
    public void onEventMainThread(TopicDetailTabData event) {
        if(event != null) {
            if(event.detailEntity != null && event.detailEntity.topic != null) {
                TopicEntity entity = event.detailEntity.topic;
                if(entity != null && entity.isValid() && entity.getTopicId().equals(topicId)) {
                    setTopicEntity(entity);
                }
            }
        }

    }
}
