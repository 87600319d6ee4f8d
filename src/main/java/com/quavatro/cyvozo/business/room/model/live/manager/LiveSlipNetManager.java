/*
 * Builds requests for lists of live rooms and turns their answers into lists of LiveModel. Each
 * private ParamEntity subclass carries a RequestAnnotations.ApiEndpoint key that picks the
 * endpoint, and its fields are the request parameters. The request methods fill these fields from
 * the current user, GeoLocation and LoginStateCache, then hand them to HttpRequester.request
 * together with an empty ObjectResponse of the expected data class. The public fetch methods pick
 * an endpoint from the stored "CHOICE_AREA_ZIP" value, where "0" is also the default, and reshape
 * the answers with Rx operators, turning an unsuccessful answer into a null list. The recommend
 * and area paths also write paging limits into RoomManager.ins().
 */
package com.quavatro.cyvozo.business.room.model.live.manager;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.main.channel.HomeHallChannelManager;
import com.quavatro.cyvozo.business.main.city.manager.HomeHallCityNetManager;
import com.quavatro.cyvozo.business.main.entity.NearFlowResponseModel;
import com.quavatro.cyvozo.business.main.entity.NearOfficialResponseModel;
import com.quavatro.cyvozo.business.main.model.manager.NearOfficialNetManager;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverModel;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.business.main.recommend.manager.HomeHallRecNetManager;
import com.quavatro.cyvozo.business.room.entity.FollowUserInfo;
import com.quavatro.cyvozo.business.room.entity.PushLiveListEntity;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.LoginStateCache;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LiveSlipNetManager {

    /**
     * Filled by requestFollow with type and multiaddr fixed at 1; hfv always goes out as "2.2".
     */
    @RequestAnnotations.ApiEndpoint(key = "LIVE_HOMEPAGE", urlBuilder = InkeDefaultURLBuilder.class, needDefault = true)
    private static class FollowParam extends ParamEntity {
        String hfv = "2.2";
        int type;
        int multiaddr;
        int gender;
        String gps_info;
        String loc_info;
        int is_new_user;
    }

    /**
     * Used by fetchSlipLives when a non-"0" area is stored: location carries that area value and
     * interest carries the stored sex choice.
     */
    @RequestAnnotations.ApiEndpoint(key = "LIVE_AGGREGATION", urlBuilder = InkeDefaultURLBuilder.class, needDefault = true)
    private static class AggregationParam extends ParamEntity {
        int interest;
        String location;
        int gender;
        int is_new_user;
        String loc_info;
        String gps_info;
    }

    /**
     * Used when the stored area is "0": it sends the device country as location and the stored
     * choices again in areaData and sexData.
     */
    @RequestAnnotations.ApiEndpoint(key = "LIVE_SIMPLE_ALL", urlBuilder = InkeDefaultURLBuilder.class, needDefault = true)
    private static class SimpleAllParam extends ParamEntity {
        int multiaddr;
        int gender;
        String gps_info;
        String loc_info;
        int is_new_user;
        String location;
        String areaData;
        int sexData;
    }

    /**
     * Same THEME_SEARCH key as TabThemeParam, but it also sends interest, which fetchSpecialTheme
     * derives from the user's gender.
     */
    @RequestAnnotations.ApiEndpoint(key = "THEME_SEARCH", urlBuilder = InkeDefaultURLBuilder.class, needDefault = true)
    private static class SpecialThemeParam extends ParamEntity {
        String keyword;
        String longitude;
        String latitude;
        int interest; // 传 sex + 1
        public float crv = 1;
    }

    @RequestAnnotations.ApiEndpoint(key = "LIVE_CITY_SEARCH", urlBuilder = InkeDefaultURLBuilder.class, needDefault = true)
    private static class SpecialCityParam extends ParamEntity {
        int gender;
        String gps_info;
        String loc_info;
        int is_new_user;
        String location;
        String keyword;
    }


    /**
     * THEME_SEARCH with only keyword, coordinates and crv, so the answer does not depend on the
     * user.
     */
    @RequestAnnotations.ApiEndpoint(key = "THEME_SEARCH", urlBuilder = InkeDefaultURLBuilder.class, needDefault = true)
    private static class TabThemeParam extends ParamEntity {
        String keyword;
        String longitude;
        String latitude;
        public float crv = 1;
    }

    /**
     * Parameters for LIVE_NEAR_FLOW, filled by requestNearFlow; nrv defaults to 1.0 and is never
     * changed here.
     */
    @RequestAnnotations.ApiEndpoint(key = "LIVE_NEAR_FLOW", urlBuilder = InkeDefaultURLBuilder.class, needDefault = true)
    private static class RecentParam extends ParamEntity {
        public int gender;
        public String gps_info;
        public String loc_info;
        public int is_new_user;
        public String location;
        public String longitude;// 经度
        public String latitude;// 纬度
        public float nrv = 1.0f;
        public int interest;
    }

    /**
     * Re-declares fields with the same names as RecentParam, which in Java hides the parent's
     * fields. An assignment made through a NearFlowParam reference sets the subclass copies, while
     * one made through a RecentParam reference sets the parent's.
     */
    @RequestAnnotations.ApiEndpoint(key = "LIVE_NEAR_PEOPLE", needDefault = true, urlBuilder = InkeDefaultURLBuilder.class)
    private static class NearFlowParam extends RecentParam {
        public int gender;
        public String gps_info;
        public int interest;
        public int is_new_user;
        public String latitude;
        public String loc_info;
        public String location;
        public String longitude;

        private NearFlowParam() {
            super();
        }
    }

    /**
     * The only param here built with InkeURLBuilder and without needDefault; fetchLiveList fills
     * it.
     */
    @RequestAnnotations.ApiEndpoint(key = "LIVE_LIST", urlBuilder = InkeURLBuilder.class)
    private static class LiveListParam extends ParamEntity {
        int gender;
        String location;
        String type;
        String longitude;
        String latitude;
    }

    @SuppressWarnings("unchecked")
    public static Observable<ObjectResponse<HomePageResultModel>> fetchSlipLives(HttpCallback callback) {
        // Both choices come from preferences, so they reflect whatever was stored last. With no
        // stored area the default "0" applies and SIMPLE_ALL is used; any other string selects the
        // aggregation endpoint with that string as location.
        String activity_name = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "0");
        int sex = PreferenceManager.getInstance().getInt("CHOICE_SEX_ZIP", 0);
        Observable<ObjectResponse<HomePageResultModel>> observable;
        if ("0".equals(activity_name)) {
            observable = requestSimpleAll(callback, activity_name, sex);
        } else {
            observable = requestAggregation(callback, activity_name, sex);
        }
        return observable;
    }

    private static Observable<ObjectResponse<HomePageResultModel>> requestSimpleAll(HttpCallback callback,
                                                                                    final String activity_name, final int sex) {
        SimpleAllParam param = new SimpleAllParam();
        // 3 is the gender sent when no user is logged in; otherwise the user's gender goes out
        // unchanged. Every builder here except fetchSpecialTheme uses this default.
        int gender = 3;
        UserModel currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            gender = currentUser.gender;
        }

        // Coordinates are joined as "longitude,latitude"; Java string concatenation writes a null
        // field as "null".
        String gps_info = GeoLocation.getInstance().longitude + "," + GeoLocation.getInstance().latitude;
        String loc_info = GeoLocation.getInstance().country;
        int is_new_user = LoginStateCache.isLoggedIn() ? 1 : 0;
        String location = GeoLocation.getInstance().country;
        // multiaddr is always 1 on this path.
        int multiaddr = 1;

        param.gender = gender;
        param.gps_info = gps_info;
        param.loc_info = loc_info;
        param.is_new_user = is_new_user;
        param.location = location;

        param.multiaddr = multiaddr;
        param.areaData = activity_name;
        param.sexData = sex;

        // The empty ObjectResponse tells HttpRequester which class to parse the data into; the
        // callback may be null, as fetchLiveListByKey passes it.
        ObjectResponse<HomePageResultModel> default_result = new ObjectResponse<HomePageResultModel>(HomePageResultModel.class);
        return HttpRequester.request(param, default_result, callback, (byte) 0);
    }


    private static Observable<ObjectResponse<HomePageResultModel>> requestAggregation(HttpCallback callback, final String activity_name, final int sex) {
        AggregationParam param = new AggregationParam();
        int gender = 3;
        UserModel currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            gender = currentUser.gender;
        }

        String gps_info = GeoLocation.getInstance().longitude + "," + GeoLocation.getInstance().latitude;
        String loc_info = GeoLocation.getInstance().country;
        int is_new_user = LoginStateCache.isLoggedIn() ? 1 : 0;

        param.gender = gender;
        param.gps_info = gps_info;
        param.loc_info = loc_info;
        param.is_new_user = is_new_user;
        // The stored sex choice is sent as is here, whereas fetchSpecialTheme adds 1 to the user's
        // gender for the same field name.
        param.interest = sex;
        param.location = activity_name;

        ObjectResponse<HomePageResultModel> default_result = new ObjectResponse<HomePageResultModel>(HomePageResultModel.class);
        return HttpRequester.request(param, default_result, callback, (byte) 0);
    }

    private static Observable<ObjectResponse<HomePageResultModel>> requestFollow(HttpCallback callback) {
        FollowParam param = new FollowParam();
        int gender = 3;
        UserModel currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            gender = currentUser.gender;
        }

        String gps_info = GeoLocation.getInstance().longitude + "," + GeoLocation.getInstance().latitude;
        String loc_info = GeoLocation.getInstance().country;
        int is_new_user = LoginStateCache.isLoggedIn() ? 1 : 0;

        param.gender = gender;
        param.gps_info = gps_info;
        param.loc_info = loc_info;
        param.is_new_user = is_new_user;
        // This request always asks with type 1 and multiaddr 1; only the user and location fields
        // vary.
        param.type = 1;
        param.multiaddr = 1;

        ObjectResponse<HomePageResultModel> default_result = new ObjectResponse<HomePageResultModel>(HomePageResultModel.class);
        return HttpRequester.request(param, default_result, callback, (byte) 0);
    }

    @SuppressWarnings("unchecked")
    public static Observable<ArrayList<LiveModel>> fetchFollowLives(HttpCallback callback) {
        // Reshapes the answer into a list of followed lives that are currently live. An entry is
        // kept only when its type is "live", its live object is non-null and the token is empty or
        // equals "100", ignoring case. For example, entries [live token "", live token "5",
        // non-live] give a one-item list. A failed answer, a non-zero dm_error or an empty list
        // emits null, while a list whose entries are all filtered out emits an empty list.
        return requestFollow(callback).flatMap(new Func1<ObjectResponse<HomePageResultModel>, Observable<ArrayList<LiveModel>>>() {
            @Override
            public Observable<ArrayList<LiveModel>> call(ObjectResponse<HomePageResultModel> rsp) {
                Observable<ArrayList<LiveModel>> observable = null;
                if (rsp != null && rsp.getData() != null && rsp.getData().dm_error == 0) {
                    HomePageResultModel data = rsp.getData();
                    if (!CollectionUtils.isEmpty(data.data)) {
                        ArrayList<LiveModel> live_list = new ArrayList<>();
                        for (FollowUserInfo follow : data.data) {
                            if (follow != null && TextUtils.equals(follow.type, "live")) {
                                LiveModel live = follow.live;
                                if (live != null && (TextUtils.isEmpty(live.token) || "100".equalsIgnoreCase(live.token))) {
                                    live_list.add(live);
                                }
                            }
                        }
                        observable = Observable.just(live_list);
                    } else {
                        observable = Observable.just(null);
                    }
                } else {
                    observable = Observable.just(null);
                }
                return observable;
            }
        });
    }

    public static Observable<ObjectResponse<HomePageResultModel>> fetchSpecialTheme(HttpCallback callback,
                                                                                    String theme_id) {
        SpecialThemeParam param = new SpecialThemeParam();

        String longitude = GeoLocation.getInstance().longitude;
        String latitude = GeoLocation.getInstance().latitude;
        // 0 is sent when not logged in or when there is no user object; a logged-in user's gender
        // g is sent as g+1, so 1 becomes 2.
        int gender = 0;
        if (UserManager.getInstance().isLoggedIn()) {
            if (UserManager.getInstance().getCurrentUser() != null) {
                gender = UserManager.getInstance().getCurrentUser().gender + 1;
            }
        }

        param.keyword = theme_id;
        param.longitude = longitude;
        param.latitude = latitude;
        param.interest = gender;
        // Sets crv to 1.0 again, the same value as the field default.
        param.crv = 1.0F;

        ObjectResponse<HomePageResultModel> default_result = new ObjectResponse<HomePageResultModel>(HomePageResultModel.class);
        return HttpRequester.request(param, default_result, callback, (byte) 0);
    }

    @SuppressWarnings("unchecked")
    public static Observable<ObjectResponse<HomePageResultModel>> requestSpecialCity(HttpCallback callback, String keyword) {
        SpecialCityParam param = new SpecialCityParam();
        int gender = 3;
        UserModel currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            gender = currentUser.gender;
        }

        String gps_info = GeoLocation.getInstance().longitude + "," + GeoLocation.getInstance().latitude;
        String loc_info = GeoLocation.getInstance().country;
        int is_new_user = LoginStateCache.isLoggedIn() ? 1 : 0;
        // location and loc_info are both the country; the caller's keyword is the only input not
        // taken from user or location state.
        String location = GeoLocation.getInstance().country;

        param.gender = gender;
        param.gps_info = gps_info;
        param.loc_info = loc_info;
        param.is_new_user = is_new_user;
        param.location = location;
        param.keyword = keyword;

        ObjectResponse<HomePageResultModel> default_result = new ObjectResponse<>(HomePageResultModel.class);
        return HttpRequester.request(param, default_result, callback, (byte) 0);
    }

    @SuppressWarnings("unchecked")
    public static Observable<ObjectResponse<HomePageResultModel>> requestTabTheme(HttpCallback callback, String keyword) {
        TabThemeParam param = new TabThemeParam();
        String longitude = GeoLocation.getInstance().longitude;
        String latitude = GeoLocation.getInstance().latitude;
        param.keyword = keyword;
        param.longitude = longitude;
        param.latitude = latitude;
        param.crv = 1.0F;

        ObjectResponse<HomePageResultModel> default_result = new ObjectResponse<HomePageResultModel>(HomePageResultModel.class);
        return HttpRequester.request(param, default_result, callback, (byte) 0);
    }


    /**
     * Sends the location both joined in gps_info and split into longitude and latitude, with
     * interest fixed at 0 and the response parsed as NearFlowResponseModel.
     */
    public static Observable<ObjectResponse<NearFlowResponseModel>> requestNearFlow(HttpCallback callback) {
        RecentParam param = new RecentParam();
        String activity_name = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "0");
        String location = "0";
        if ("0".equals(activity_name)) {
            location = activity_name;
        }

        int gender = 3;
        UserModel currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            gender = currentUser.gender;
        }

        String gps_info = GeoLocation.getInstance().longitude + "," + GeoLocation.getInstance().latitude;
        String loc_info = GeoLocation.getInstance().country;
        int is_new_user = LoginStateCache.isLoggedIn() ? 1 : 0;

        String longitude = GeoLocation.getInstance().longitude;
        String latitude = GeoLocation.getInstance().latitude;

        param.gender = gender;
        param.gps_info = gps_info;
        param.loc_info = loc_info;
        param.is_new_user = is_new_user;
        param.location = location;
        param.interest = 0;

        param.latitude = latitude;
        param.longitude = longitude;

        ObjectResponse<NearFlowResponseModel> default_result = new ObjectResponse<>(NearFlowResponseModel.class);
        return HttpRequester.request(param, default_result, callback, (byte) 0);
    }

    /**
     * The lives listed under a theme or tab key (a push's live list): the "live" entries of the
     * THEME_SEARCH answer, in order. Emits null when the answer is missing or failed.
     */
    public static Observable<ArrayList<LiveModel>> fetchLiveListByKey(String key) {
        return requestTabTheme(null, key).map(new Func1<ObjectResponse<HomePageResultModel>, ArrayList<LiveModel>>() {
            @Override
            public ArrayList<LiveModel> call(ObjectResponse<HomePageResultModel> rsp) {
                if (rsp == null || rsp.getData() == null || rsp.getData().dm_error != 0 || rsp.getData().data == null) {
                    return null;
                }
                ArrayList<LiveModel> lives = new ArrayList<>();
                for (FollowUserInfo item : rsp.getData().data) {
                    // Unlike fetchFollowLives, no token filter is applied: every "live" entry with
                    // a non-null live is kept. An empty result list is emitted as an empty list,
                    // not null.
                    if (item != null && TextUtils.equals(item.type, "live") && item.live != null) {
                        lives.add(item.live);
                    }
                }
                return lives;
            }
        });
    }

    /**
     * With area "0" the recommend path is used and isloadMore and offset drive paging. With any
     * other area, requestAreaLives is always called with offset 0 and both arguments are ignored.
     */
    public static Observable<ArrayList<LiveModel>> fetchRecommendLives(boolean isloadMore, int offset) {
        String areaZip = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "0");
        if ("0".equals(areaZip)) {
            return requestRecommendLives(isloadMore, offset);
        } else {
            return requestAreaLives(areaZip, 0);
        }
    }

    public static Observable<ArrayList<LiveModel>> fetchCityLives() {
        return requestCityLives();
    }

    public static Observable<ArrayList<LiveModel>> fetchChannelLives(String channelType) {
        return requestChannelLives(channelType);
    }

    private static Observable<ArrayList<LiveModel>> requestRecommendLives(boolean isloadMore, int start) {
        // For a load-more from start 20 the call is getWholePageRecommend(1, 2, 0, 20); for a
        // refresh it is (0, 1, 0, 0), so the offset is dropped whenever isloadMore is false.
        final int not_refresh_view = isloadMore ? 1 : 0;
        return HomeHallRecNetManager.getWholePageRecommend(not_refresh_view,
                isloadMore ? 2 : 1, 0, isloadMore ? start : 0)
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<ObjectResponse<HomeRecResultModel>, Observable<ArrayList<LiveModel>>>() {
                    // Because of observeOn, this function and the RoomManager writes run on the
                    // computation scheduler rather than the thread that received the response.
                    @Override
                    public Observable<ArrayList<LiveModel>> call(ObjectResponse<HomeRecResultModel> rsp) {
                        Observable<ArrayList<LiveModel>> result;
                        if (rsp != null && rsp.getData() != null && rsp.getData().isSuccess()) {
                            // Copies loadmore_threshod into mLoadMoreLimit and loadmore_max into
                            // mTotalPageNum before the list is emitted, so a subscriber handling
                            // the list already sees the new limits. An unsuccessful answer leaves
                            // the previous values in place.
                            RoomManager.ins().mLoadMoreLimit = rsp.getData().loadmore_threshod;
                            RoomManager.ins().mTotalPageNum = rsp.getData().loadmore_max;
                            result = Observable.just(toLiveModels(rsp.getData()));
                        } else {
                            result = Observable.just(null);
                        }
                        return result;
                    }
                });
    }

    public static Observable<ArrayList<LiveModel>> fetchGoldLives() {
        // Same reshaping as the recommend path, but it does not touch RoomManager's paging fields.
        return HomeHallRecNetManager.getGoldOfficial(0)
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<ObjectResponse<HomeRecResultModel>, Observable<ArrayList<LiveModel>>>() {
                    @Override
                    public Observable<ArrayList<LiveModel>> call(ObjectResponse<HomeRecResultModel> rsp) {
                        Observable<ArrayList<LiveModel>> result;
                        if (rsp != null && rsp.getData() != null && rsp.getData().isSuccess()) {
                            result = Observable.just(toLiveModels(rsp.getData()));
                        } else {
                            result = Observable.just(null);
                        }
                        return result;
                    }
                });
    }

    public static Observable<ArrayList<LiveModel>> fetchNearOfficialLives() {
        return NearOfficialNetManager.requestNearOfficialRooms(0)
                .observeOn(Schedulers.computation())
                .map(new Func1<ObjectResponse<NearOfficialResponseModel>, ArrayList<LiveModel>>() {
                    @Override
                    public ArrayList<LiveModel> call(ObjectResponse<NearOfficialResponseModel> inkeDefault) {
                        ArrayList<LiveModel> lives = null;
                        // Only the first NearOfficialData entry is used. The result is null when
                        // the answer failed, the entry list is empty, or the first entry has no
                        // lives, and otherwise it is that entry's own lives list as held by the
                        // response.
                        if (inkeDefault != null && inkeDefault.isSuccess() && inkeDefault.getData() != null) {
                            ArrayList<NearOfficialResponseModel.NearOfficialData> nearOfficial = inkeDefault.getData().data;
                            if (!CollectionUtils.isEmpty(nearOfficial)) {
                                NearOfficialResponseModel.NearOfficialData official = inkeDefault.getData().data.get(0);
                                if (official != null && official.lives != null) {
                                    lives = official.lives;
                                }
                            }
                        }
                        return lives;
                    }
                });
    }


    private static Observable<ArrayList<LiveModel>> requestCityLives() {
        // Fixed arguments, so this always fetches the same page of the city list; there is no
        // paging and no RoomManager write.
        return HomeHallCityNetManager.getWholePage(1, 0, 0)
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<ObjectResponse<HomeRecResultModel>, Observable<ArrayList<LiveModel>>>() {
                    @Override
                    public Observable<ArrayList<LiveModel>> call(ObjectResponse<HomeRecResultModel> rsp) {
                        return (rsp != null && rsp.getData() != null && rsp.getData().isSuccess()) ? Observable.just(toLiveModels(rsp.getData())) : Observable.just(null);
                    }
                });
    }

    private static Observable<ArrayList<LiveModel>> requestChannelLives(String channelType) {
        // Same fixed arguments as requestCityLives, with channelType passed through to select the
        // channel.
        return HomeHallChannelManager.fetchWholePage(1, 0, 0, channelType)
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<ObjectResponse<HomeRecResultModel>, Observable<ArrayList<LiveModel>>>() {
                    @Override
                    public Observable<ArrayList<LiveModel>> call(ObjectResponse<HomeRecResultModel> rsp) {
                        return (rsp != null && rsp.getData() != null && rsp.getData().isSuccess()) ? Observable.just(toLiveModels(rsp.getData())) : Observable.just(null);
                    }
                });
    }

    /**
     * Returns null when the model is null or has no cards, and otherwise a list, possibly empty,
     * with at most one LiveModel per card. Cards missing cover or data are skipped.
     */
    private static ArrayList<LiveModel> toLiveModels(HomeRecResultModel model) {
        ArrayList<LiveModel> lives = null;
        if (model != null && !CollectionUtils.isEmpty(model.cards)) {
            ArrayList<HomeRecCard> cards = model.cards;
            lives = new ArrayList<>();

            for (HomeRecCard card : cards) {
                if (card == null || card.cover == null || card.data == null) {
                    continue;
                }
                CoverModel cover = card.cover;
                // Styles 1 and 2 take the card's own live_info, styles 3 and 4 take the first
                // entry of card.data.channel.cards, and any other style adds nothing. For example,
                // cards [style 1 with live A, style 3 with channel [B, C], style 5] give [A, B].
                if (cover.style == 1 || cover.style == 2) {
                    LiveModel live_info = card.data.live_info;
                    if (live_info != null) {
                        lives.add(live_info);
                    }

                }

                if ((cover.style == 4 || cover.style == 3) && card.data.channel != null && !CollectionUtils.isEmpty(card.data.channel.cards)) {
                    lives.add(card.data.channel.cards.get(0));
                }
            }

        }
        return lives;
    }

    private static Observable<ArrayList<LiveModel>> requestAreaLives(String areaZip, int offset) {
        // Same shape as requestRecommendLives, including the RoomManager paging writes; the area
        // string and offset go straight to getAreaPageRecommend.
        return HomeHallRecNetManager.getAreaPageRecommend(areaZip, offset)
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<ObjectResponse<HomeRecResultModel>, Observable<ArrayList<LiveModel>>>() {
                    @Override
                    public Observable<ArrayList<LiveModel>> call(ObjectResponse<HomeRecResultModel> rsp) {
                        Observable<ArrayList<LiveModel>> result;
                        if (rsp != null && rsp.getData() != null && rsp.getData().isSuccess()) {
                            RoomManager.ins().mLoadMoreLimit = rsp.getData().loadmore_threshod;
                            RoomManager.ins().mTotalPageNum = rsp.getData().loadmore_max;
                            result = Observable.just(toLiveModels(rsp.getData()));
                        } else {
                            result = Observable.just(null);
                        }
                        return result;
                    }
                });
    }

    /**
     * Sent without a callback. Gender falls back to 3 when no user is logged in, and type is the
     * caller's string.
     */
    public static Observable<ArrayList<LiveModel>> fetchLiveList(String type) {
        LiveListParam param = new LiveListParam();
        param.longitude = GeoLocation.getInstance().longitude;
        param.latitude = GeoLocation.getInstance().latitude;
        param.location = GeoLocation.getInstance().country;
        UserModel currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            param.gender = currentUser.gender;
        } else {
            param.gender = 3;
        }
        param.type = type;
        // A successful answer with data yields PushLiveListEntity.lives; any other answer maps to
        // null.
        return HttpRequester.request(param, new ObjectResponse<>(PushLiveListEntity.class), null, (byte) 0)
                .map(inKeDefault -> (inKeDefault.isSuccess() && inKeDefault.getData() != null) ? inKeDefault.getData().lives : null);
    }

}
