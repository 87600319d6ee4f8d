/*
 * Singleton that turns search API responses into ListItem rows for the search list and runs
 * search-history reads and writes off the main thread. The search methods chain a SearchApi
 * request to a parse step on the computation scheduler. parseUsers builds a sectioned list of
 * numbered row types, while parseRooms wraps each room as one row. History goes through one
 * SearchHistoryManager: saving and clearing run fire-and-forget on the io scheduler, and loading
 * emits one list on the main thread.
 */
package com.quavatro.cyvozo.business.user.search.model.repository;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.business.user.entity.SearchRoomModel;
import com.quavatro.cyvozo.business.user.entity.SearchRoomResultModel;
import com.quavatro.cyvozo.business.user.entity.SearchUserResultModel;
import com.quavatro.cyvozo.business.user.entity.StarModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchRecordModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchRecordTitleModel;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchRepository {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile SearchRepository instance;

    private SearchHistoryManager historyManager;


    private SearchRepository() {
        historyManager = new SearchHistoryManager();
    }

    public static SearchRepository getInstance() {
        if (instance == null) {
            synchronized (SearchRepository.class) {
                if (instance == null) {
                    instance = new SearchRepository();
                }
            }
        }

        return instance;
    }

    /**
     * 搜索用户
     */
    public Observable<List<ListItem>> searchUsers(String tag, int start, int count) {
        // No callback is passed, so results arrive only through the Observable. An unsuccessful
        // response becomes an empty list rather than an error.
        return SearchApi.requestUsers(tag, start, count, null)
                        .observeOn(Schedulers.computation()).flatMap(new Func1<BeanResponse<SearchUserResultModel>, Observable<List<ListItem>>>() {
            @Override
            public Observable<List<ListItem>> call(BeanResponse<SearchUserResultModel> rsp) {
                return toUserObservable(rsp);
            }

            public Observable<List<ListItem>> toUserObservable(BeanResponse<SearchUserResultModel> rsp) {
                // parseUsers receives null for the keyword and the following list; it does not
                // read either one.
                return Observable.just(parseUsers(null, null, rsp)).subscribeOn(Schedulers.computation());
            }
        });
    }

    /**
     * 搜索直播间
     */
    public Observable<List<ListItem>> searchRooms(String tag, int start, int count) {
        // Same chain as searchUsers, parsed with parseRooms.
        return SearchApi.requestRooms(tag, start, count, null)
                        .observeOn(Schedulers.computation()).flatMap(new Func1<BeanResponse<SearchRoomResultModel>, Observable<List<ListItem>>>() {
            @Override
            public Observable<List<ListItem>> call(BeanResponse<SearchRoomResultModel> rsp) {
                return toRoomObservable(rsp);
            }

            public Observable<List<ListItem>> toRoomObservable(BeanResponse<SearchRoomResultModel> rsp) {
                return Observable.just(parseRooms(rsp)).subscribeOn(Schedulers.computation());
            }
        });
    }

    /**
     * 搜索用户
     */
    public Observable<List<ListItem>> searchUsersPage(String tag, int start, final int count) {

        return SearchApi.requestUsers(tag, start, count, null)
                        .observeOn(Schedulers.computation()).flatMap(new Func1<BeanResponse<SearchUserResultModel>, Observable<List<ListItem>>>() {
            @Override
            public Observable<List<ListItem>> call(BeanResponse<SearchUserResultModel> rsp) {
                return toUserObservable(rsp);
            }

            public Observable<List<ListItem>> toUserObservable(BeanResponse<SearchUserResultModel> rsp) {
                return Observable.just(parseUsers(null, null, rsp)).subscribeOn(Schedulers.computation());
            }
        });
    }

    /**
     * 搜索直播间，结果在主线程回调
     */
    public Observable<List<ListItem>> searchRoomsPage(String tag, int start,final int count) {

        // Unlike the other searches, parsing uses map, and delivery is already switched to the
        // main thread in this method.
        return SearchApi.requestRooms(tag,start, count, null)
                        .map(new Func1<BeanResponse<SearchRoomResultModel>, List<ListItem>>() {
                            @Override
                            public List<ListItem> call(BeanResponse<SearchRoomResultModel> rsp) {
                                return toRoomList(rsp);
                            }

                            public List<ListItem> toRoomList(BeanResponse<SearchRoomResultModel> rsp) {
                                return parseRooms(rsp);
                            }
                        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    private List<ListItem> parseRooms(BeanResponse<SearchRoomResultModel> rsp) {
        // Each room becomes a row of type 7, in server order. An unsuccessful response, missing
        // data or an empty list all yield an empty list.
        List<ListItem> mData = new ArrayList<ListItem>();
        if (rsp != null && rsp.isSuccess() && rsp.getData() != null) {
            SearchRoomResultModel searchRoomResultModel = rsp.getData();
            if (searchRoomResultModel.data != null && searchRoomResultModel.data.size() > 0) {
                ArrayList<SearchRoomModel> dataList = searchRoomResultModel.data;
                for (SearchRoomModel r : dataList) {
                    mData.add(new ListItem(7, r));
                }
            }
        }

        return mData;
    }

    /**
     * 解析用户
     */
    private List<ListItem> parseUsers(String requestKeyword, List<UserFollowingOrFanModel> followingList, BeanResponse<SearchUserResultModel> rsp) {
        List<ListItem> mData = new ArrayList<ListItem>();
        // Holds the uid of the star whose background-image row was added; users with that id are
        // then left out of the type 4 rows, so that person is not listed twice.
        int idImg = 0;

        if (rsp != null && rsp.isSuccess() && rsp.getData() != null) {

            SearchUserResultModel searchUserResultModel = rsp.getData();
            if (searchUserResultModel.star_data != null && searchUserResultModel.star_data.size() > 0) {

                // Ends up holding the user_info of the last show_type 1 entry, which is passed to
                // the local section's title row.
                RecommendUserModel starUserModel = null;
                ArrayList<ListItem> localRecord = new ArrayList<ListItem>();
                ArrayList<ListItem> otherRecord = new ArrayList<ListItem>();
                // Counts every local record seen, although only the first two become rows; for
                // example, 5 local records give localNum 5 but only two type 2 rows.
                int localNum = 0;

                for (StarModel sm : searchUserResultModel.star_data) {
                    if (sm.show_type == 1) { // 本台搜到的信息
                        // 图片
                        starUserModel = sm.user_info;
                        if (!StringUtils.isBlank(sm.background_image) && sm.user_info != null) {
                            mData.add(new ListItem(0, sm));
                            idImg = sm.uid;
                        }

                        // 本台记录
                        if (sm.records != null && sm.records.size() > 0) {
                            for (SearchRecordModel m : sm.records) {
                                if (localNum < 2) {
                                    localRecord.add(new ListItem(2, m));
                                }
                                localNum++;
                            }
                        }
                    } else if (sm.show_type == 2) { // 其他台搜到的信息
                        if (sm.records != null && sm.records.size() > 0) {
                            for (SearchRecordModel m : sm.records) {
                                otherRecord.add(new ListItem(2, m));
                            }
                        }
                    }
                }

                // The resulting order is: an optional type 0 image row, a local title with up to
                // two local records, a type 3 row when local records exist, then the other title
                // and all other records. After that comes a closing type 3 row if this block added
                // anything, and finally the type 4 user rows.
                if (localRecord.size() > 0) {
                    mData.add(new ListItem(1, new SearchRecordTitleModel(false, true, starUserModel)));
                    mData.addAll(localRecord);
                }

                if (otherRecord.size() > 0) {
                    if (localNum > 0) {
                        mData.add(new ListItem(3, null));
                    }
                    mData.add(new ListItem(1, new SearchRecordTitleModel(true, false, null)));
                    mData.addAll(otherRecord);
                }

                // idImg is nonzero only after a type 0 row was added for a star with a nonzero
                // uid.
                if (idImg != 0 || localRecord.size() > 0 || otherRecord.size() > 0) {
                    mData.add(new ListItem(3, null));
                }
            }

            // 用户信息
            if (searchUserResultModel.users != null && searchUserResultModel.users.size() > 0) {
                ArrayList<RecommendUserModel> users = searchUserResultModel.users;
                for (RecommendUserModel u : users) {
                    // u.user is read without a null check, so every entry in users must carry a
                    // user.
                    if (u.user.id != idImg) {
                        mData.add(new ListItem(4, u));
                    }
                }
            }
        }

        return mData;
    }

    /**
     * 保存搜索记录
     */
    public void saveSearchHistory(String searchContent) {
        // Null or empty content is ignored.
        if (!TextUtils.isEmpty(searchContent)) {
            final SearchHistoryModel item = new SearchHistoryModel();
            // otherId and millisecond both take the current time, so otherId is nonzero and passes
            // the store's check. A uid of 0 still makes the save return false.
            item.otherId = System.currentTimeMillis();
            item.uid = UserManager.getInstance().getUid();
            item.title = searchContent;
            item.millisecond = System.currentTimeMillis();
            Observable.just(item).map(new Func1<SearchHistoryModel, Boolean>() {
                @Override
                public Boolean call(SearchHistoryModel item) {
                    return persistHistory(item);
                }

                public Boolean persistHistory(SearchHistoryModel item) {
                    return historyManager.saveHistory(item);
                }
            }).subscribeOn(Schedulers.io()).subscribe(new DefaultSubscriber("saveSearchHistory"));
        }
    }

    /**
     * 提取数据库数据
     */
    public Observable<List<SearchHistoryModel>> loadSearchHistory() {
        // just("") emits one placeholder value, so the query runs on an io thread only at
        // subscription. The uid is read at that moment, and the emitted list is null when the
        // database is not open.
        return Observable.just("").map(new Func1<String, List<SearchHistoryModel>>() {
            @Override
            public List<SearchHistoryModel> call(String item) {
                return queryHistory(item);
            }

            public List<SearchHistoryModel> queryHistory(String item) {
                return historyManager.loadHistory(UserManager.getInstance().getUid());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除数据库数据
     */
    public void deleteSearchHistories() {
        // The emitted string is ignored; the current uid is read on the io thread when the delete
        // runs.
        Observable.just("").doOnNext(new Action1<String>() {
            @Override
            public void call(String s) {
                clearHistory(s);
            }

            public void clearHistory(String s) {
                historyManager.clearHistory(UserManager.getInstance().getUid());
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DefaultSubscriber("deleteSearchHistorys"));
    }

}
