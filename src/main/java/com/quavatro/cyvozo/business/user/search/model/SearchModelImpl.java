/*
 * Runs the search screen's requests through SearchManager and reports results to HttpCallback
 * listeners on the main thread. loadSearch folds the stored search history into one SearchModel
 * and, on a first page, starts a new search session id. The four search methods fetch first or
 * further pages of users or rooms. The first-page user search and the room refresh share one
 * subscription slot, so starting either cancels whichever of them is still running, while the
 * paging calls are never cancelled. Every error goes to the crash reporter and is reported to the
 * listener as null with -1.
 */
package com.quavatro.cyvozo.business.user.search.model;

import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchModel;
import com.quavatro.cyvozo.business.user.search.model.manager.SearchManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.mechanism.helper.DeviceHelper;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;

public class SearchModelImpl implements SearchRepository {

    private static final String TAG = SearchModelImpl.class.getSimpleName();

    /**
     * Subscription of the latest searchFirstPage or searchRefresh; it is cleared when that search
     * completes.
     */
    private Subscription subscription = null;

    /**
     * Id of the current search session, regenerated for each first page.
     */
    private String sessionId;

    /**
     * Builds "Search_", the current time in ms, an underscore, and then the uid when a user is
     * logged in or the device id otherwise.
     */
    private void refreshSessionId() {
        sessionId = "Search_";
        if (UserManager.getInstance().isLoggedIn()) {
            sessionId += System.currentTimeMillis() + "_" + UserManager.getInstance().getUid();
        } else {
            sessionId += System.currentTimeMillis() + "_" + DeviceHelper.getDeviceId();
        }
    }

    /**
     * 加载搜索
     *
     * @param listener    回调
     * @param isFirstPage true:刷新搜索会话ID
     */
    @Override
    public void loadSearch(HttpCallback<SearchModel> listener, boolean isFirstPage) {
        // Here the listener is optional; the search methods below call theirs without a null
        // check.
        if (listener != null) {
            listener.onStart();
        }

        if (isFirstPage) {
            refreshSessionId();
        }

        // collect starts from an empty SearchModel and assigns each emitted history list to it, so
        // if several lists arrive the last one wins. The single SearchModel is emitted only when
        // the history observable completes.
        SearchManager.getInstance().getSearchHistory().collect(new Func0<SearchModel>() {
            @Override
            public SearchModel call() {
                return new SearchModel();
            }
        }, new Action2<SearchModel, List<SearchHistoryModel>>() {
            @Override
            public void call(SearchModel result, List<SearchHistoryModel> historyList) {
                result.searchHistoryModels = historyList;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SearchModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onResult(null, -1);
                }
                CrashReport.postCatchedException(e);
            }

            @Override
            public void onNext(SearchModel searchModel) {
                // The code passed on is the dm_error of the newly built SearchModel, since nothing
                // in this chain sets it.
                if (listener != null)
                    listener.onResult(searchModel, searchModel.dm_error);
            }
        });
    }

    /**
     * 搜索第一页Model
     */
    @Override
    public void searchFirstPage(String word, int limit, int slice, final HttpCallback<List<RecyclerItemModel>> listener) {
        // Cancelling the previous first-page or refresh search first keeps its late result from
        // reaching a listener after a newer search has started.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        listener.onStart();
        // Successful results are always reported with code 0; only errors use -1.
        subscription = SearchManager.getInstance().searchUsersWithFollowing(word, limit, slice).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<RecyclerItemModel>>() {
            @Override
            public void onCompleted() {
                // Clearing on completion leaves the next first-page or refresh call nothing to
                // cancel.
                subscription = null;
            }

            @Override
            public void onError(Throwable e) {
                CrashReport.postCatchedException(e);
                listener.onResult(null, -1);
            }

            @Override
            public void onNext(List<RecyclerItemModel> inKeHolderModels) {
                deliverResult(inKeHolderModels);
            }

            private void deliverResult(List<RecyclerItemModel> inKeHolderModels) {
                listener.onResult(inKeHolderModels, 0);
            }
        });
    }

    /**
     * 搜索更多Model
     */
    @Override
    public void searchMore(String word, int limit, int slice, final HttpCallback<List<RecyclerItemModel>> listener) {
        // Paging calls are not tracked in subscription, so they neither cancel nor get cancelled
        // by a first-page or refresh search.
        listener.onStart();
        SearchManager.getInstance().searchUsers(word, limit, slice).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<RecyclerItemModel>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                CrashReport.postCatchedException(e);
                listener.onResult(null, -1);
            }

            @Override
            public void onNext(List<RecyclerItemModel> inKeHolderModels) {
                deliverResult(inKeHolderModels);
            }

            private void deliverResult(List<RecyclerItemModel> inKeHolderModels) {
                listener.onResult(inKeHolderModels, 0);
            }
        });
    }

    /**
     * 搜索刷新房间
     */
    @Override
    public void searchRefresh(String word, int limit, int slice, final HttpCallback<List<RecyclerItemModel>> listener) {
        // Same cancel-then-replace step as searchFirstPage on the same field, so a room refresh
        // also cancels a running first-page user search, and the reverse.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        listener.onStart();
        subscription = SearchManager.getInstance().searchRoomsOnMain(word, limit, slice).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<RecyclerItemModel>>() {
            @Override
            public void onCompleted() {
                subscription = null;
            }

            @Override
            public void onError(Throwable e) {
                CrashReport.postCatchedException(e);
                listener.onResult(null, -1);
            }

            @Override
            public void onNext(List<RecyclerItemModel> inKeHolderModels) {
                deliverResult(inKeHolderModels);
            }

            private void deliverResult(List<RecyclerItemModel> inKeHolderModels) {
                listener.onResult(inKeHolderModels, 0);
            }
        });
    }

    /**
     * 搜索房间
     */
    @Override
    public void searchByType(String word, int limit, int slice, final HttpCallback<List<RecyclerItemModel>> listener) {
        // Like searchMore but for rooms: untracked, so several can run at once, each reporting to
        // its own listener.
        listener.onStart();
        SearchManager.getInstance().searchRooms(word, limit, slice).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<RecyclerItemModel>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                CrashReport.postCatchedException(e);
                listener.onResult(null, -1);
            }

            @Override
            public void onNext(List<RecyclerItemModel> inKeHolderModels) {
                deliverResult(inKeHolderModels);
            }

            private void deliverResult(List<RecyclerItemModel> inKeHolderModels) {
                listener.onResult(inKeHolderModels, 0);
            }
        });
    }
}
