/*
 * Connects the search screen's HttpCallback interface to Rx streams from SearchRepository. Each
 * method calls onStart, subscribes to a repository Observable and switches delivery to the Android
 * main thread. It then reports either the result with a code, or null with -1 after posting the
 * error to CrashReport. loadSearchModel folds the stored search history into a fresh SearchModel,
 * renewing the session id first when asked. The two user searches share one searchSubscription, so
 * starting either cancels a user search still in flight, while room searches are not tracked and
 * run to completion on their own.
 */
package com.quavatro.cyvozo.business.user.search.model;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchModel;
import com.quavatro.cyvozo.business.user.search.model.repository.SearchRepository;
import com.quavatro.cyvozo.mechanism.helper.DeviceHelper;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.Subscriber;

public class SearchDataLoader implements SearchDataSource {

    private static final String TAG = SearchDataLoader.class.getSimpleName();
    /**
     * Identifies a run of search requests; it is replaced only when loadSearchModel is called with
     * isRefreshSessionId true.
     */
    private String sessionId;
    /**
     * Holds the running user search so the next searchUsers or searchUsersPage call can
     * unsubscribe it.
     */
    private Subscription searchSubscription = null;

    /**
     * 刷新请求SessionId
     */
    private void refreshSessionId() {
        // Format is Search_<current millis>_<uid> when logged in, otherwise Search_<current
        // millis>_<device id>, for example Search_1234_42 for uid 42.
        sessionId = "Search_";
        if (UserManager.getInstance().isLoggedIn()) {
            sessionId += (System.currentTimeMillis() + "_" + UserManager.getInstance().getUid());
        } else {
            sessionId += (System.currentTimeMillis() + "_" + DeviceHelper.getDeviceId());

        }

    }

    @Override
    public void loadSearchModel(final HttpCallback<SearchModel> httpCallback, boolean isRefreshSessionId) {
        // The callback is optional in this method; with a null callback the result is simply
        // dropped, and the same null check guards every later use.
        if (httpCallback != null) {
            httpCallback.onStart();
        }

        if (isRefreshSessionId) {
            refreshSessionId();
        }

        // collect starts from the new SearchModel supplied by the Func0, and the Action2 assigns
        // the emitted list to it. loadSearchHistory emits exactly once, so the model carries that
        // one list, which is null when the database is not open.
        SearchRepository.getInstance().loadSearchHistory().collect(new Func0<SearchModel>() {
            @Override
            public SearchModel call() {
                return createModel();
            }

            public SearchModel createModel() {
                return new SearchModel();
            }
        }, new Action2<SearchModel, List<SearchHistoryModel>>() {
            @Override
            public void call(SearchModel searchModel, List<SearchHistoryModel> searchHistoryModels) {
                searchModel.searchHistoryModels = searchHistoryModels;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SearchModel>() {
            @Override
            public void onNext(SearchModel searchModel) {
                handleModel(searchModel);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (httpCallback != null) {
                    // -1 marks failure, and the CrashReport post follows the callback.
                    httpCallback.onResult(null, -1);
                }
                CrashReport.postCatchedException(e);
            }

            public void handleModel(SearchModel searchModel) {
                if (httpCallback != null) {
                    // The result code is the model's dm_error field. Nothing in this path sets it,
                    // so it keeps whatever SearchModel initializes it to.
                    httpCallback.onResult(searchModel, searchModel.dm_error);
                }
            }
        });
    }

    /**
     * 搜索用户
     */
    @Override
    public void searchUsers(String tag, int start, final int count, final HttpCallback<List<ListItem>> httpCallback) {
        // Cancels a user search still running, so an older query's page cannot arrive after this
        // one's.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
            searchSubscription = null;
        }

        // Unlike loadSearchModel, httpCallback is used here without a null check, so callers must
        // pass one.
        httpCallback.onStart();

        // The repository parses the response on the computation scheduler before it reaches this
        // subscriber.
        searchSubscription = SearchRepository.getInstance().searchUsersPage(tag, start, count)
                                             .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ListItem>>() {
            @Override
            public void onNext(List<ListItem> listItems) {
                handleList(listItems);
            }

            @Override
            public void onCompleted() {
                // Drops the handle once the stream ends, so the field is null whenever no user
                // search is running.
                searchSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                CrashReport.postCatchedException(e);
                httpCallback.onResult(null, -1);
            }

            public void handleList(List<ListItem> inKeHolderModels) {
                // Success is reported with code 0 even when the server answered unsuccessfully,
                // because the repository's parser turns such a response into an empty list rather
                // than an error.
                httpCallback.onResult(inKeHolderModels, 0);
            }
        });
    }

    /**
     * Not tracked in searchSubscription, so a later search never cancels it. Results come from
     * SearchRepository.searchRooms.
     */
    @Override
    public void searchRooms(String tag, int start, int count, final HttpCallback<List<ListItem>> httpCallback) {
        // httpCallback must be non-null here, as it is used without a check.
        httpCallback.onStart();

        SearchRepository.getInstance().searchRooms(tag, start,count).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ListItem>>() {

            @Override
            public void onNext(List<ListItem> listItems) {
                handleList(listItems);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                CrashReport.postCatchedException(e);
                httpCallback.onResult(null, -1);
            }

            public void handleList(List<ListItem> inKeHolderModels) {
                httpCallback.onResult(inKeHolderModels, 0);
            }
        });
    }

    @Override
    public void searchUsersPage(String tag, int start, final int count, final HttpCallback<List<ListItem>> httpCallback) {
        // The same cancel-then-replace step as searchUsers, sharing the same field.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
            searchSubscription = null;
        }

        httpCallback.onStart();

        // Requests through SearchRepository.searchUsersPage while sharing searchSubscription with
        // searchUsers.
        searchSubscription = SearchRepository.getInstance().searchUsersPage(tag,start, count)
                                             .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ListItem>>() {

            @Override
            public void onNext(List<ListItem> listItems) {
                handleList(listItems);
            }

            @Override
            public void onCompleted() {
                searchSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                CrashReport.postCatchedException(e);
                httpCallback.onResult(null, -1);
            }

            public void handleList(List<ListItem> inKeHolderModels) {
                httpCallback.onResult(inKeHolderModels, 0);
            }
        });
    }

    @Override
    public void searchRoomsPage(String tag, int start, int count, final HttpCallback<List<ListItem>> httpCallback) {
        // Follows the same flow as searchRooms: an untracked subscription on the repository's
        // searchRooms, not searchRoomsPage.
        httpCallback.onStart();

        SearchRepository.getInstance().searchRooms(tag,start,count).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ListItem>>() {

            @Override
            public void onNext(List<ListItem> listItems) {
                handleList(listItems);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                CrashReport.postCatchedException(e);
                httpCallback.onResult(null, -1);
            }

            public void handleList(List<ListItem> inKeHolderModels) {
                httpCallback.onResult(inKeHolderModels, 0);
            }
        });
    }

}
