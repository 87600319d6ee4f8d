/*
 * Sends topic item requests through TopicSetTopApi and reports only the outcome. refreshTop passes
 * topic id, item id, uid and type to setTopWithType; hideItem passes the topic id and feed id to
 * setTop. In both, any success calls onSuccess5 and any failure calls onFail5, so no response
 * body, error code or message reaches the caller, and callBack must be non-null. Subscriptions are
 * not kept, so requests cannot be cancelled from here.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.presenter;

import com.quavatro.cyvozo.business.shortvideo.topicdetail.entity.TopicSetTopApi;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.entity.TopicSetTopEntity;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

public class TopSpecialPresenter {

    private TopicSetTopApi repository;

    public TopSpecialPresenter() {
        this.repository = new TopicSetTopApi();
    }

    /**
     * @param topic_id 话题.id
     * @param id       话题item 的id
     * @param uid      话题item 的 uid
     */
    public void refreshTop(String topic_id, long id, int uid, int type, TopSetTopCallback callBack) {
        // type is passed through unchanged, and its meaning is left to setTopWithType.
        repository.setTopWithType(topic_id, id, uid, type, new HttpCallback<ObjectResponse<TopicSetTopEntity>>() {
            @Override
            public void onSuccess(ObjectResponse<TopicSetTopEntity> topicSetTopEntityObjectResponse) {
                callBack.onSuccess5();
            }

            @Override
            public void onFail(int code, String msg) {
                callBack.onFail5();
            }
        }).subscribe(new DefaultSubscriber("TopSpecialPresenter_refreshTop()"));
    }

    public void hideItem(String topic_id, long feed_id, TopSetTopCallback callBack) {
        repository.setTop(topic_id, feed_id, new HttpCallback<ObjectResponse<TopicSetTopEntity>>() {
            @Override
            public void onSuccess(ObjectResponse<TopicSetTopEntity> topicSetTopEntityObjectResponse) {
                callBack.onSuccess5();
            }

            @Override
            public void onFail(int code, String msg) {
                callBack.onFail5();
            }
        }).subscribe(new DefaultSubscriber("TopSpecialPresenter_hideItem()"));
    }

    /**
     * Result listener shared by refreshTop and hideItem; neither callback method carries any data.
     */
    public interface TopSetTopCallback {
        public void onSuccess5();

        public void onFail5();
    }
}
