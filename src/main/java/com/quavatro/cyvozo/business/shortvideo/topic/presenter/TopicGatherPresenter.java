/*
 * Loads the topic-gather list in pages through TopicModel and reports results to a
 * TopicGatherCallback. loadData asks for the first page from offset 0, and loadMoreData asks for
 * the page after pageIndex. A single loading flag allows one request at a time, so a call made
 * while a request is in flight is dropped without notice. Successful replies update pageIndex and
 * hasMore, which hasMoreData exposes. Each subscription is kept so onDestroy can cancel pending
 * requests, and CompositeSubscription unsubscribes at once any request added after that.
 */
package com.quavatro.cyvozo.business.shortvideo.topic.presenter;

import com.quavatro.cyvozo.business.shortvideo.topic.entity.TopicGatherEntity;
import com.quavatro.cyvozo.business.shortvideo.topic.model.TopicModel;
import com.quavatro.cyvozo.business.shortvideo.topic.model.TopicModelImpl;
import com.quavatro.cyvozo.business.shortvideo.topic.ui.TopicGatherCallback;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class TopicGatherPresenter {
    /**
     * Index of the last page loaded; the next page starts at offset (pageIndex + 1) * 5.
     */
    private int pageIndex;
    private boolean hasMore = false;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private TopicGatherCallback view;
    private final String sourceType = "discovery";
    /**
     * Set before each request and cleared in every callback path, including null data and
     * failures, so a later call can run again.
     */
    private boolean loading = false;  // 表示正在加载网络数据

    private TopicModel model;

    public TopicGatherPresenter(TopicGatherCallback topicGatherView) {
        this.view = topicGatherView;
        this.model = new TopicModelImpl();
    }

    public void loadData() {
        this.loadTopics("");
    }

    private void loadTopics(String source) {
        if (!loading) {
            loading = true;
            // 5 topics by default and 10 only when source equals "discovery"; loadData passes "",
            // so the first page holds 5.
            int count = 5;
            if (sourceType.equals(source)) {
                count = 10;
            }
            Subscription subscription = model.getTopicGather(0, count, source, new HttpCallback() {
                @Override
                public void onSuccess(BaseHttpResponse response) {
                    handleResponse((ObjectResponse) response);
                }

                public void handleResponse(ObjectResponse<TopicGatherEntity> rsp) {
                    TopicGatherEntity topicDetailEntity = rsp.getData();
                    if (topicDetailEntity != null) {
                        // A fresh load resets paging, so the next loadMoreData starts at offset 5.
                        pageIndex = 0;
                        hasMore = topicDetailEntity.has_more;
                        view.onLoadSuccess(topicDetailEntity);
                    } else {
                        // A reply without data is reported as a failure with code -1.
                        view.onLoadFailed(-1, "返回数据为空");
                    }
                    // Cleared only after the view has been notified, so a loadMoreData call made
                    // inside onLoadSuccess is still dropped.
                    loading = false;
                }

                @Override
                public void onFail(int code, String msg) {
                    view.onLoadFailed(code, msg);
                    loading = false;
                }
            }).subscribe(new DefaultSubscriber("TopicGatherPresenter_loadData()_getTopicGather()"));
            subscriptions.add(subscription);
        }
    }

    public void loadMoreData() {
        this.loadMoreTopics("");
    }

    private void loadMoreTopics(String source) {
        if (!loading) {
            loading = true;
            // The offset assumes pages of 5: pageIndex 0 asks from offset 5, and pageIndex 1 from
            // offset 10.
            Subscription subscription = model.getTopicGather((pageIndex + 1) * 5, 5, source, new HttpCallback() {
                @Override
                public void onSuccess(BaseHttpResponse response) {
                    handleResponse((ObjectResponse) response);
                }

                public void handleResponse(ObjectResponse<TopicGatherEntity> rsp) {
                    TopicGatherEntity topicDetailEntity = rsp.getData();

                    if (topicDetailEntity != null) {
                        // Advanced only when data arrives, so a failed or empty reply leaves the
                        // offset where it was and the next call asks for the same page again.
                        pageIndex++;
                        hasMore = topicDetailEntity.has_more;
                        view.onMoreLoaded(topicDetailEntity, hasMore);
                    } else {
                        view.onMoreFailed(-1, "返回数据为空");
                    }
                    loading = false;
                }

                @Override
                public void onFail(int code, String msg) {
                    view.onMoreFailed(code, msg);
                    loading = false;
                }
            }).subscribe(new DefaultSubscriber("TopicGatherPresenter_loadMoreData()_getTopicGather()"));
            subscriptions.add(subscription);
        }
    }

    /**
     * Reflects the last successful reply; it is false before any load.
     */
    public boolean hasMoreData() {
        return hasMore;
    }

    public void onDestroy() {
        // Cancels all pending requests, so no callback reaches the view afterwards.
        subscriptions.unsubscribe();
    }

}
