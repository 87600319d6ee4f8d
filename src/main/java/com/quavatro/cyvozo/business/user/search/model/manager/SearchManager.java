/*
 * Runs user, room, theme and live-city searches as RxJava Observables and keeps a per-user search
 * history. User and room results come from SearchRequests and are turned into RecyclerItemModel
 * rows by toUserItems or toRoomItems, with the integer item type marking the kind of row.
 * searchUsersWithFollowing first zips in matches from FollowListLoader so that a followed account
 * can lead the list. History calls go through the one SearchHistoryRepository owned by the
 * singleton, run on the io scheduler, and are keyed by the UserManager uid read when the work
 * runs.
 */
package com.quavatro.cyvozo.business.user.search.model.manager;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.business.user.entity.SearchRoomModel;
import com.quavatro.cyvozo.business.user.entity.SearchRoomResultModel;
import com.quavatro.cyvozo.business.user.entity.SearchUserResultModel;
import com.quavatro.cyvozo.business.user.entity.StarModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowListLoader;
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchRecordModel;
import com.quavatro.cyvozo.business.user.search.entity.SearchRecordTitleModel;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class SearchManager {
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile SearchManager instance;
    private SearchHistoryRepository historyRepository;

    private SearchManager() {
        this.historyRepository = new SearchHistoryRepository();
    }

    /**
     * Double-checked locking: only the first callers take the lock, and the second check stops two
     * threads that both saw null from each creating an instance.
     */
    public static SearchManager getInstance() {
        if (instance == null) {
            synchronized (SearchManager.class) {
                if (instance == null) {
                    instance = new SearchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both null arguments to toUserItems mean no followed-account block, so the list holds only
     * server results. The conversion runs when concatMap calls the function, which is on the
     * computation scheduler because of observeOn. The caller chooses the thread that receives the
     * result.
     */
    public Observable<List<RecyclerItemModel>> searchUsers(String keyword, int start, int count) {
        return SearchRequests.requestUserSearch(keyword, start, count, null).observeOn(Schedulers.computation()).concatMap(new Func1<ObjectResponse<SearchUserResultModel>, Observable<List<RecyclerItemModel>>>() {
            @Override
            public Observable<List<RecyclerItemModel>> call(ObjectResponse<SearchUserResultModel> rsp) {
                return Observable.just(SearchManager.this.toUserItems(null, null, rsp)).subscribeOn(Schedulers.computation());
            }
        });
    }

    /**
     * Same flow as searchUsers, but each room becomes a type 7 row through toRoomItems.
     */
    public Observable<List<RecyclerItemModel>> searchRooms(String keyword, int start, int count) {
        return SearchRequests.requestRoomSearch(keyword, start, count, null).observeOn(Schedulers.computation()).concatMap(new Func1<ObjectResponse<SearchRoomResultModel>, Observable<List<RecyclerItemModel>>>() {
            @Override
            public Observable<List<RecyclerItemModel>> call(ObjectResponse<SearchRoomResultModel> rsp) {
                return Observable.just(SearchManager.this.toRoomItems(rsp)).subscribeOn(Schedulers.computation());
            }
        });
    }

    /**
     * zip emits only after both the follow search and the user search have emitted, and it fails
     * if either fails. toUserItems uses the first followed match and only checks whether a second
     * exists, which fits the 0 and 2 passed to searchFollowList. The keyword is final because the
     * anonymous Func2 captures it for the type 6 row.
     */
    public Observable<List<RecyclerItemModel>> searchUsersWithFollowing(final String keyword, int start, int count) {
        return Observable.zip(FollowListLoader.getInstance().searchFollowList(keyword, 0, 2), SearchRequests.requestUserSearch(keyword, start, count, null), new Func2<List<UserFollowingOrFanModel>, ObjectResponse<SearchUserResultModel>, List<RecyclerItemModel>>() {

            @Override
            public List<RecyclerItemModel> call(List<UserFollowingOrFanModel> models, ObjectResponse<SearchUserResultModel> rsp) {
                return SearchManager.this.toUserItems(keyword, models, rsp);
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Unlike searchRooms, this delivers the converted list on the Android main thread, so a
     * subscriber can touch views directly.
     */
    public Observable<List<RecyclerItemModel>> searchRoomsOnMain(String keyword, int start, int count) {
        return SearchRequests.requestRoomSearch(keyword, start, count, null).map(new Func1<ObjectResponse<SearchRoomResultModel>, List<RecyclerItemModel>>() {


            @Override
            public List<RecyclerItemModel> call(ObjectResponse<SearchRoomResultModel> rsp) {
                return SearchManager.this.toRoomItems(rsp);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Never returns null. A null response, a failed response, missing data or an empty room list
     * all give an empty list.
     */
    private List<RecyclerItemModel> toRoomItems(ObjectResponse<SearchRoomResultModel> rsp) {
        List<RecyclerItemModel> mData = new ArrayList<>();
        if (!(rsp == null || !rsp.isSuccess() || rsp.getData() == null)) {
            SearchRoomResultModel searchRoomResultModel = rsp.getData();
            if (searchRoomResultModel.data != null && searchRoomResultModel.data.size() > 0) {
                for (SearchRoomModel model : searchRoomResultModel.data) {
                    mData.add(new RecyclerItemModel(7, model));
                }
            }
        }
        return mData;
    }

    /**
     * The gender is sent as its decimal string in the interest field. The keyword-only variant
     * below sends null there instead.
     */
    public Observable<ObjectResponse<HomePageResultModel>> getHomePageByGender(String keyword, int sex) {
        return SearchRequests.requestThemeSearch(keyword, String.valueOf(sex));
    }

    public Observable<ObjectResponse<HomePageResultModel>> getHomePageByKeyword(String keyword) {
        return SearchRequests.requestThemeSearch(keyword, null);
    }

    public Observable<ObjectResponse<HomePageResultModel>> getLiveCityHome(String keyword) {
        return SearchRequests.requestLiveCitySearch(keyword);
    }

    // Turns the first followed match and the user search response into list items.
    private List<RecyclerItemModel> toUserItems(String keyword, List<UserFollowingOrFanModel> models, ObjectResponse<SearchUserResultModel> rsp) {
        List<RecyclerItemModel> mData = new ArrayList<>();
        // uid of the star shown with a background image; left out of the plain user list
        int idImg = 0;
        // The followed block is framed by a type 5 row and a type 3 row. For three matches it adds
        // [5, 4(first match), 6(keyword), 3], and for one match it adds [5, 4, 3].
        if (models != null && models.size() > 0) {
            UserFollowingOrFanModel userFollowingOrFanModel = models.get(0);
            RecommendUserModel userModel = new RecommendUserModel();
            userModel.live_id = userFollowingOrFanModel.living_id;
            userModel.user = userFollowingOrFanModel.user;
            userModel.relation = userFollowingOrFanModel.relation;
            userModel.live_type = userFollowingOrFanModel.live_type;
            mData.add(new RecyclerItemModel(5, null));
            mData.add(new RecyclerItemModel(4, userModel));
            if (models.size() > 1) {
                mData.add(new RecyclerItemModel(6, keyword));
            }
            mData.add(new RecyclerItemModel(3, null));
        }
        // The server part is skipped on a null, failed or empty response, so the result can still
        // hold the followed block alone.
        if (!(rsp == null || !rsp.isSuccess() || rsp.getData() == null)) {
            SearchUserResultModel searchUserResultModel = rsp.getData();
            if (searchUserResultModel.star_data != null && searchUserResultModel.star_data.size() > 0) {
                ArrayList<RecyclerItemModel> localRecord = new ArrayList<>();
                ArrayList<RecyclerItemModel> otherRecord = new ArrayList<>();
                int localNum = 0;
                RecommendUserModel starUserModel = null;
                // starUserModel ends up as the user_info of the last show_type 1 star, even one
                // without a background image, and it heads the local records title.
                for (StarModel starModel : searchUserResultModel.star_data) {
                    if (starModel.show_type == 1) {
                        starUserModel = starModel.user_info;
                        // The star row is added only when both the image and user_info are
                        // present, and only then is its uid recorded for de-duplication.
                        if (!(StringUtils.isBlank(starModel.background_image) || starModel.user_info == null)) {
                            mData.add(new RecyclerItemModel(0, starModel));
                            idImg = starModel.uid;
                        }
                        if (starModel.records != null && starModel.records.size() > 0) {
                            for (SearchRecordModel currentRecord : starModel.records) {
                                // localNum counts every record under show_type 1 stars, but only
                                // the first two are kept. Two stars with 3 and 1 records give
                                // localNum 4 and two rows.
                                if (localNum < 2) {
                                    localRecord.add(new RecyclerItemModel(2, currentRecord));
                                }
                                localNum++;
                            }
                        }
                    } else if (starModel.show_type == 2 && starModel.records != null && starModel.records.size() > 0) {
                        for (SearchRecordModel currentRecord : starModel.records) {
                            otherRecord.add(new RecyclerItemModel(2, currentRecord));
                        }
                    }
                }
                if (localRecord.size() > 0) {
                    mData.add(new RecyclerItemModel(1, new SearchRecordTitleModel(false, true, starUserModel)));
                    mData.addAll(localRecord);
                }
                if (otherRecord.size() > 0) {
                    // A type 3 separator goes between the two record groups only when local
                    // records existed. localNum > 0 implies localRecord is non-empty.
                    if (localNum > 0) {
                        mData.add(new RecyclerItemModel(3, null));
                    }
                    mData.add(new RecyclerItemModel(1, new SearchRecordTitleModel(true, false, null)));
                    mData.addAll(otherRecord);
                }
                // A closing type 3 row is added when a star row or either record group was added.
                // idImg still 0 stands for "no star row".
                if (!(idImg == 0 && localRecord.size() <= 0 && otherRecord.size() <= 0)) {
                    mData.add(new RecyclerItemModel(3, null));
                }
            }
            if (searchUserResultModel.users != null && searchUserResultModel.users.size() > 0) {
                for (RecommendUserModel user : searchUserResultModel.users) {
                    // Skips the user already shown as the star row and any user FollowListLoader
                    // reports as followed. This keeps a followed account from appearing twice when
                    // it was already placed in the followed block.
                    if (!(user.user.id == idImg || FollowListLoader.getInstance().isRecommendFollowed(user))) {
                        mData.add(new RecyclerItemModel(4, user));
                    }
                }
            }
        }
        return mData;
    }

    /**
     * Null or empty text is ignored. The save runs on io as fire-and-forget, and its boolean
     * result goes only to DefaultSubscriber. The uid is read on the calling thread at the time of
     * the call.
     */
    public void saveSearchHistory(String searchContent) {
        if (!TextUtils.isEmpty(searchContent)) {
            SearchHistoryModel searchHistoryModel = new SearchHistoryModel();
            // otherId and millisecond come from two separate clock reads, so they can differ by a
            // millisecond.
            searchHistoryModel.otherId = System.currentTimeMillis();
            searchHistoryModel.uid = UserManager.getInstance().getUid();
            searchHistoryModel.title = searchContent;
            searchHistoryModel.millisecond = System.currentTimeMillis();
            Observable.just(searchHistoryModel).map(new Func1<SearchHistoryModel, Boolean>() {

                @Override
                public Boolean call(SearchHistoryModel model) {
                    return SearchManager.this.historyRepository.saveHistory(model);
                }
            }).subscribeOn(Schedulers.io()).subscribe(new DefaultSubscriber("saveSearchHistory"));
        }
    }

    public Observable<List<SearchHistoryModel>> getSearchHistory() {
        // The empty string only seeds the chain, so the uid lookup and the load run on io at
        // subscription time rather than when this method is called.
        return Observable.just("").map(new Func1<String, List<SearchHistoryModel>>() {

            @Override
            public List<SearchHistoryModel> call(String s) {
                return SearchManager.this.historyRepository.getHistory(UserManager.getInstance().getUid());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void deleteSearchHistory() {
        // doOnNext runs the delete as a side effect on io. Callers get no completion or error
        // signal back.
        Observable.just("").doOnNext(new Action1<String>() {

            @Override
            public void call(String s) {
                SearchManager.this.historyRepository.clearHistory(UserManager.getInstance().getUid());
            }
        }).subscribeOn(Schedulers.io()).subscribe(new DefaultSubscriber("deleteSearchHistorys"));
    }
}
