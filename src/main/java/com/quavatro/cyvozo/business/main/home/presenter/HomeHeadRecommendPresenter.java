/*
 * Requests the recommendation strip at the head of the live room and routes the reply to a
 * HomeRecommendView on the main thread. Only one request is tracked at a time: a new call, or
 * cancelRequest, unsubscribes the previous one. The needtag argument decides whether the reply
 * fills the tags or the live list.
 */
package com.quavatro.cyvozo.business.main.home.presenter;

import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.HomeHeadRecommendModelImpl;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeHeadRecommendResultModel;
import com.quavatro.cyvozo.business.main.home.contract.HomeHeadRecommendDataSource;
import com.quavatro.cyvozo.business.main.home.contract.HomeRecommendView;
import com.quavatro.cyvozo.logger.IKLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * 直播室头部推荐列表
 */
public class HomeHeadRecommendPresenter {

    private HomeRecommendView view;
    private HomeHeadRecommendDataSource model;

    CompositeSubscription subscriptions = new CompositeSubscription();

    public HomeHeadRecommendPresenter(HomeRecommendView view) {
        this.view = view;
        this.model = new HomeHeadRecommendModelImpl();
    }

    /**
     * Example: requestRecommend(20, 0, 1) asks for tags and calls only setTags.
     * requestRecommend(20, 0, 0) shows lives and sets refreshing from has_more. With tagid 5 and
     * needtag 0, only the lives are shown.
     */
    public void requestRecommend(int count, int tagid, int needtag) {
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
        //建立请求
        subscriptions.add(model.loadHeadRecommend(count, tagid, needtag)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeHeadRecommendResultModel>() {

                    @Override
                    public void onCompleted() {
                        IKLog.error("HomeHeadRecommendPresenter request recommend completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        IKLog.error("HomeHeadRecommendPresenter request recommend error");
                        if (view != null) {
                            // On failure the view still gets onLoadComplete, the only place this
                            // presenter calls it.
                            view.onLoadComplete();
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HomeHeadRecommendResultModel result) {
                        IKLog.error("HomeHeadRecommendPresenter request recommend onNext");
                        if (view == null) return;
                        // needtag and tagid are the arguments captured when the request started,
                        // so this branch follows the call that issued it.
                        if (needtag == 1) {
                            //本次是请求标签数据
                            IKLog.info("HomeRecommendSlideView-refresh-tags:" + (CollectionUtils.isEmpty(result.tags) ? "empty" : result.tags.size()));

                            view.setTags(result.tags);
                        } else {
                            view.showLives(result.lives);
                            if (tagid == 0) {
                                // has_more equal to 1 turns refreshing on, and any other value
                                // turns it off. Only the untagged request (tagid 0) updates this
                                // state.
                                view.setRefreshing(result.has_more == 1);
                            }
                        }
                    }
                }));
    }

    /**
     * 取消订阅
     */
    public void cancelRequest() {
        // clear() keeps the composite usable, so requestRecommend can run again after a cancel.
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.clear();
        }
    }

}
