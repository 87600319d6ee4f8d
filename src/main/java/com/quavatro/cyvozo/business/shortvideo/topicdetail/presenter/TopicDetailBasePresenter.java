/*
 * Pages a topic's feeds for a view, leaving the actual request to subclasses through two
 * fetchFeeds variants. loadData asks for the first 20 feeds and hears back through feedCallback,
 * since it reads nothing from the returned observable. loadMoreData asks for the next 20, takes
 * the result from the observable itself and drops feeds the view already shows. A single loading
 * flag guards both, so one request runs at a time, while pageIndex and hasMore record paging
 * progress. release unsubscribes every request added so far.
 */
package com.quavatro.cyvozo.business.shortvideo.topicdetail.presenter;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicDetailEntity;
import com.quavatro.cyvozo.business.shortvideo.topic.model.TopicModel;
import com.quavatro.cyvozo.business.shortvideo.topic.model.TopicModelImpl;
import com.quavatro.cyvozo.business.shortvideo.topicdetail.ui.TopicDetailFeedCallback;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 话题详情基础类
 */
public abstract class TopicDetailBasePresenter {
    protected String topicId;
    protected String tabKey;

    private TopicDetailFeedCallback view;
    private TopicModel model;

    /**
     * Index of the last loaded page of 20; a first-page success resets it to 0 and each load-more
     * success raises it by one.
     */
    private int pageIndex;
    /**
     * False until a response says otherwise; copied from has_more on each success.
     */
    private boolean hasMore = false;

    /**
     * Once unsubscribed by release, an RxJava 1 CompositeSubscription unsubscribes any
     * subscription added later as soon as it is added.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Shared by loadData and loadMoreData; a call made while it is true returns without doing
     * anything.
     */
    private boolean loading = false;

    public TopicDetailBasePresenter(String topicId, String tabKey, TopicDetailFeedCallback topicDetailFeedView) {
        this.topicId = topicId;
        this.view = topicDetailFeedView;
        this.model = new TopicModelImpl();
        this.tabKey = tabKey;
    }

    public void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        // First page is offset 0, limit 20; only feedCallback clears loading for this request, so
        // later loads stay blocked until it reports.
        Subscription sus = fetchFeeds(model, topicId, 0, 20, feedCallback)
                .subscribe(new DefaultSubscriber<ObjectResponse<TopicDetailEntity>>(
                        "TopicDetailPresenter_loadData()_getTopicDetailFeeds()"));
        subscriptions.add(sus);
    }

    /**
     * On success with data, pageIndex is reset so the next loadMoreData starts at offset 20; null
     * data is reported as a refresh failure with code -1.
     */
    private HttpCallback<ObjectResponse<TopicDetailEntity>> feedCallback = new HttpCallback<ObjectResponse<TopicDetailEntity>>() {
        @Override
        public void onSuccess(ObjectResponse<TopicDetailEntity> rsp) {
            TopicDetailEntity topicDetailEntity = rsp.getData();
            if (topicDetailEntity != null) {
                pageIndex = 0;
                hasMore = topicDetailEntity.has_more;
                view.onRefreshSuccess(topicDetailEntity);
            } else {
                view.onRefreshFailed(-1, "返回数据为空");
            }
            loading = false;
        }

        @Override
        public void onFail(int code, String msg) {
            view.onRefreshFailed(code, msg);
            loading = false;
        }
    };

    public void loadMoreData() {
        if (loading) {
            return;
        }
        loading = true;
        // Offset follows the page count: pageIndex 0 gives start 20, and once that page succeeds
        // pageIndex 1 gives start 40.
        Subscription sus = fetchFeeds(model, topicId, (pageIndex + 1) * 20, 20)
                .observeOn(Schedulers.computation())
                .map(new Func1<ObjectResponse<TopicDetailEntity>, TopicDetailEntity>() {
                    @Override
                    public TopicDetailEntity call(ObjectResponse<TopicDetailEntity> rsp) {

                        TopicDetailEntity entity = null;
                        // Runs on a computation thread, so view.getDataList is read off the main
                        // thread.
                        if (rsp != null && rsp.isSuccess() && rsp.getData() != null) {
                            entity = rsp.getData();

                            //这里拿到我们已有的数据
                            List<FeedUserInfoModel> oldDataList = view.getDataList();
                            List<FeedUserInfoModel> newDataList = entity.feeds;
                            if (!CollectionUtils.isEmpty(newDataList) && !CollectionUtils.isEmpty(oldDataList)) {
                                //这里保证所有的数据没有重复的
                                newDataList.removeAll(oldDataList);
                            }
                        }
                        return entity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<TopicDetailEntity>() {
                    @Override
                    public void call(TopicDetailEntity topicDetailEntity) {
                        // A null entity, from a failed response or missing data, reports code -1;
                        // an entity that reports failure passes on its own dm_error and error_msg;
                        // pageIndex advances only on success.
                        if (topicDetailEntity != null && topicDetailEntity.isSuccess()) {
                            hasMore = topicDetailEntity.has_more;
                            view.onLoadMoreSuccess(topicDetailEntity);
                            pageIndex++;
                        } else if (topicDetailEntity != null && !topicDetailEntity.isSuccess()) {
                            view.onLoadMoreFailed(topicDetailEntity.dm_error, topicDetailEntity.error_msg);
                        } else {
                            view.onLoadMoreFailed(-1, "获取更多数据失败");
                        }
                        loading = false;
                    }
                })
                .subscribe(new DefaultSubscriber<TopicDetailEntity>("TopicDetailPresenter_loadMoreData()_getTopicDetailFeeds()") {
                    @Override
                    public void onError(Throwable e) {
                        // loading is cleared here and in onCompleted as well, so an error anywhere
                        // in the chain still unblocks later loads.
                        super.onError(e);
                        loading = false;
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        loading = false;
                    }
                });
        subscriptions.add(sus);
    }


    public boolean hasMore() {
        return hasMore;
    }

    public void release() {
        subscriptions.unsubscribe();
    }

    /**
     * 获取话题Feed列表，结果通过callback回调
     */
    protected abstract Observable<ObjectResponse<TopicDetailEntity>> fetchFeeds(TopicModel model, String topic_id, int start, int limit, HttpCallback<ObjectResponse<TopicDetailEntity>> callback);

    /**
     * 获取话题Feed列表，不带回调
     */
    protected abstract Observable<ObjectResponse<TopicDetailEntity>> fetchFeeds(TopicModel model, String topic_id, int start, int limit);


}
