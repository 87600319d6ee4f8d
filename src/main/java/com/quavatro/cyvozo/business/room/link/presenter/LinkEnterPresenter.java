/*
 * Fetches and shows the entry options for linking in a live room. loadLinkEnter requests entries
 * for the live id and keeps only successful responses. It then switches to the main thread,
 * filters the entries, stores them in the data source and calls showEntries; its subscription is
 * held in a CompositeSubscription that onDestroy clears. The show methods check
 * LiveModelChecks.isLinked first and fall back to showError, which only refreshes the view. Counts
 * pushed by updateLinkNum are cached in the data source, so getLinkCount and showEnterView can
 * reuse them.
 */
package com.quavatro.cyvozo.business.room.link.presenter;

import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.entity.LinkEnterEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkEnterNumEntity;
import com.quavatro.cyvozo.business.room.link.entity.LinkEntriesEntity;
import com.quavatro.cyvozo.business.room.link.data.LinkEnterDataSource;
import com.quavatro.cyvozo.business.room.link.data.LinkEnterDataSourceImpl;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.Iterator;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class LinkEnterPresenter {
    /**
     * Holds pending enter requests so that onDestroy can cancel them with clear(), which keeps the
     * composite usable for later loads.
     */
    private CompositeSubscription subscriptions;
    private LinkContract.LinkEnterView linkEnterView;
    /**
     * Public and reassignable; loadLinkEnter returns early when it is null.
     */
    public LinkEnterDataSource linkModel;

    private int linkType;
    private LiveModel liveModel;


    public LinkEnterPresenter(LiveModel liveModel) {
        subscriptions = new CompositeSubscription();
        linkModel = new LinkEnterDataSourceImpl();
        this.liveModel = liveModel;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }


    public void setLinkEnterView(LinkContract.LinkEnterView linkEnterView) {
        this.linkEnterView = linkEnterView;
    }

    public void loadLinkEnter() {
        if (linkModel == null || liveModel == null) {
            return;
        }

        Observable<ObjectResponse<LinkEnterEntity>> observable =
                linkModel.requestEnter(liveModel.id);

        // Null responses and those with success false are dropped here, so the view is not touched
        // when the server reports failure.
        Subscription subscription = observable.filter(new Func1<ObjectResponse<LinkEnterEntity>, Boolean>() {
            @Override
            public Boolean call(ObjectResponse<LinkEnterEntity> linkEnterResponse) {
                return isValidResponse(linkEnterResponse);
            }

            private Boolean isValidResponse(ObjectResponse<LinkEnterEntity> rsp) {
                return rsp != null && rsp.success;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ObjectResponse<LinkEnterEntity>>() {
                    @Override
                    public void call(ObjectResponse<LinkEnterEntity> linkEnterResponse) {
                        // Runs on the Android main thread because of the observeOn above, so the
                        // view calls made through showEntries happen there.
                        handleResponse(linkEnterResponse);
                    }

                    private void handleResponse(ObjectResponse<LinkEnterEntity> rsp) {
                        // filterEntries edits the entity's list in place and returns the same
                        // object, so the stored entity is the filtered one.
                        LinkEnterEntity linkEnterEntity = filterEntries(rsp.getData());
                        linkModel.setEnterEntity(linkEnterEntity);
                        showEntries();
                    }
                }).subscribe();

        subscriptions.add(subscription);
    }

    /**
     * 去掉空条目，以及 id 为 5 且标题为猜词连麦申请的条目
     */
    private LinkEnterEntity filterEntries(LinkEnterEntity rdEntity) {
        if (rdEntity == null || CollectionUtils.isEmpty(rdEntity.entries)) {
            return rdEntity;
        }

        // Iterator.remove lets entries be dropped while walking the list without a
        // ConcurrentModificationException.
        Iterator<LinkEntriesEntity> it = rdEntity.entries.iterator();
        while (it.hasNext()) {
            LinkEntriesEntity cur = it.next();
            if (cur == null) {
                it.remove();
                continue;
            }

            // Both conditions must hold: an id 5 entry with a different title is kept, and so is
            // an entry with that title but another id.
            if (cur.id == 5) {
                if (ResourceUtils.getString(R.string.link_apply_speak_guess).equals(cur.title)) {
                    it.remove();
                }
            }
        }
        return rdEntity;
    }


    public void onDestroy() {
        if (subscriptions != null) {
            subscriptions.clear();
        }

        if (linkEnterView != null) {
            linkEnterView.hideView();
        }
    }

    public void showError() {
        if (linkEnterView != null) {
            linkEnterView.refreshView();
        }
    }

    public void showEnterView() {
        if (!LiveModelChecks.isLinked(liveModel)) {
            showError();
            return;
        }

        if (linkEnterView != null && linkModel != null) {
            // release is called on the view before the count last cached by updateLinkNum is
            // shown.
            linkEnterView.release();
            linkEnterView.showEnterNum(linkModel.getEnterNumEntity());
        }
    }

    public void showEntries() {
        if (!LiveModelChecks.isLinked(liveModel)) {
            showError();
            return;
        }

        // An empty or missing entry list, or a missing view, is reported through showError instead
        // of showing an empty list.
        if (linkModel == null || linkModel.getEnterEntity() == null
                || linkModel.getEnterEntity().entries == null
                || linkModel.getEnterEntity().entries.size() <= 0
                || linkEnterView == null) {
            showError();
            return;
        }

        linkEnterView.showEntries(linkModel.getEnterEntity().entries);
    }

    public void showContent() {
        if (!LiveModelChecks.isLinked(liveModel)) {
            showError();
            return;
        }

        if (linkEnterView != null) {
            linkEnterView.showView();
        }
    }

    public void setLinkPresenter(LinkContract.LinkMainPresenter linkPresenter) {
        if (linkEnterView != null) {
            linkEnterView.setPresenter(linkPresenter);
        }
    }

    /**
     * data must not be null, since data.n is read whenever the data source exists; the view is
     * updated before the cache.
     */
    public void updateLinkNum(LinkEnterNumEntity data) {
        if (linkEnterView != null) {
            linkEnterView.showEnterNum(data);
        }

        if (linkModel != null) {
            linkModel.setEnterCount(data.n);
            linkModel.setEnterNumEntity(data);
        }
    }

    public int getLinkCount() {
        int linkCount = 0;
        if (linkModel != null) {
            linkCount = linkModel.getEnterCount();
        }

        return linkCount;
    }

    public void scrollViewTo(int x, int y) {
        if (linkEnterView == null) {
            return;
        }

        // The view is scrolled only when its implementation is an Android View; other
        // implementations ignore the call.
        if (linkEnterView instanceof View) {
            ((View) linkEnterView).scrollTo(x, y);
        }
    }

}
