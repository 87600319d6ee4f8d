/*
 * Keeps the hall's area list and the nearby feeds for the home page. loadHallArea fetches areas
 * and hot cities, then either picks an area from GeoLocation (the overseas entry, or a city or
 * province name match) or reapplies the stored zip. An automatic pick is saved to
 * PreferenceManager, and either way the chosen entry is moved to the front of the list and
 * announced through EventBus. Nearby feeds are requested with parameters rebuilt from preferences,
 * the current user and GeoLocation; their callbacks replace the cached lists, update
 * refreshInterval and post events. startPolling repeats a feed request on a delay fixed from
 * refreshInterval when polling begins, until stopPolling cancels it.
 */
package com.quavatro.cyvozo.business.main.model;

import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.imchat.event.ChatEvent;
import com.quavatro.cyvozo.business.main.entity.NearFlowModel;
import com.quavatro.cyvozo.business.main.entity.NearFlowResponseModel;
import com.quavatro.cyvozo.business.main.entity.NewNearFlowModel;
import com.quavatro.cyvozo.business.main.entity.NewNearFlowResponseModel;
import com.quavatro.cyvozo.business.main.event.EventTypeEvent;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRoamRecResultModel;
import com.quavatro.cyvozo.business.main.roam.entity.RecentBean;
import com.quavatro.cyvozo.business.main.ui.view.MainViewMode;
import com.quavatro.cyvozo.business.user.LoginStateCache;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations.ApiEndpoint;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.business.main.city.model.CityTabNetManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.NetworkClient;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class HallManagerImpl implements HomeRoamModel {

    /**
     * Replaced outright by each successful loadHallArea and reordered in place by markChosenArea;
     * getHallAreas hands out this same object, so a caller holding an earlier list stops seeing
     * updates after a reload.
     */
    private ArrayList<HallAreaModel> hallAreas = new ArrayList();
    private ArrayList<HallHotCityModel> hotCities = new ArrayList();

    /**
     * Set only in applyStoredArea, to the stored zip or "-1" when none is stored.
     */
    private String areaZip;
    /**
     * Overwritten by the choice field of each successful area response.
     */
    private int choice = 1;
    private ArrayList<NearFlowModel> nearFlows = new ArrayList<NearFlowModel>();
    private ArrayList<NewNearFlowModel> newNearFlows = new ArrayList<>();
    /**
     * Seconds between polls, default 30; each near-flow or new near-flow response with data
     * overwrites it with its expire_time, and startPolling multiplies it by 1000.
     */
    private int refreshInterval = 30;
    /**
     * Non-null exactly while a poll is scheduled; startPolling and stopPolling use it as their
     * guard.
     */
    private Subscription refreshSubscription;
    private boolean filterEnabled = true;
    private boolean cacheValid = true;

    @Override
    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    @Override
    public void setCacheValid(boolean valid) {
        cacheValid = valid;
    }

    @Override
    public ArrayList<HallAreaModel> getHallAreas() {
        return hallAreas;
    }

    @Override
    public ArrayList<HallHotCityModel> getHallHotCities() {
        return hotCities;
    }

    @Override
    public void loadHallArea(final boolean isDefault) {
        // requestHallCityArea is called inside flatMap on Observable.just(0), so it runs only when
        // the chain is subscribed at the end of this method. With isDefault true the area is
        // picked automatically; otherwise the stored zip is reapplied and CHOICE_HALL_AREA_CHANGE
        // is posted.
        Observable.just(0)
            .flatMap(new Func1<Integer, Observable<ObjectResponse<HallAreaResultModel>>>() {
                @Override
                public Observable<ObjectResponse<HallAreaResultModel>> call(Integer integer) {
                    return CityTabNetManager.requestHallCityArea(null);
                }
            })
            .filter(new Func1<ObjectResponse<HallAreaResultModel>, Boolean>() {
                @Override
                public Boolean call(ObjectResponse<HallAreaResultModel> rsp) {
                    // A null response, success false or missing data drops the item, so doOnNext
                    // never runs for it and all state and events stay untouched.
                    if (rsp != null && rsp.success && rsp.getData() != null) {
                        return true;
                    }
                    return false;
                }
            })
            .doOnNext(new Action1<ObjectResponse<HallAreaResultModel>>() {
                @Override
                public void call(ObjectResponse<HallAreaResultModel> rsp) {
                    HallAreaResultModel resultEntity = rsp.getData();
                    choice = resultEntity.choice;
                    // Both lists are taken from the response as they are, replacing the previous
                    // objects rather than filling them.
                    hallAreas = resultEntity.location;
                    hotCities = resultEntity.hot_city;

                    if (isDefault) {
                        // autoChooseArea returns without effect while the per-user zip key still
                        // holds its "-1" default, so then this load only fills the lists.
                        autoChooseArea(hallAreas);
                    } else {
                        applyStoredArea(hallAreas);
                        EventBus.getDefault().post(new ChatEvent("CHOICE_HALL_AREA_CHANGE"));
                    }

                }
            }).subscribe(new DefaultSubscriber("HallManagerImpl getHallArea(final boolean needHotPost) "));
    }

    @Override
    public void stopRoam() {
        // Reads the globally stored area zip, default "0", to send as location, and the stored
        // CHOICE_SEX_ZIP value; the sex value only takes part in choosing location and is not
        // sent, since interest is fixed at 0 below.
        String areaData = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "0");
        int sexData = PreferenceManager.getInstance().getInt("CHOICE_SEX_ZIP", 0);
        String location = "0";
        if ("0".equals(areaData) && sexData <= 0) {
            location = "0";
        } else {
            location = areaData;
        }

        // gender stays 3 when getCurrentUser returns null; otherwise it is that user's own value.
        int gender = 3;
        final UserModel user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            gender = user.gender;
        }

        // gps_info is "longitude,latitude" joined from GeoLocation's strings, e.g. "120.15,30.28";
        // a null field would appear as the text null.
        String gps_info = GeoLocation.getInstance().longitude + "," + GeoLocation.getInstance().latitude;
        String loc_info = GeoLocation.getInstance().country;
        int is_new_user = 0;
        // is_new_user is sent as 1 when LoginStateCache reports a logged-in session and 0
        // otherwise.
        if (LoginStateCache.isLoggedIn()) {
            is_new_user = 1;
        }

        String longitude = GeoLocation.getInstance().longitude;
        String latitude = GeoLocation.getInstance().latitude;
        int interest = 0;
        // The empty subscribe() starts the request; results reach this class only through
        // nearFlowCallback.
        requestNearFlow(nearFlowCallback, location, gender, gps_info, loc_info, is_new_user, longitude, latitude,
            interest).subscribe();
    }

    /**
     * Builds the same parameters as stopRoam, but sends them through requestNewNearFlow under the
     * LIVE_NEAR_PEOPLE key and handles them in newNearFlowCallback; a change to the parameter
     * rules has to be made in both methods.
     */
    public void loadNewNearFlow() {
        String areaData = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "0");
        int sexData = PreferenceManager.getInstance().getInt("CHOICE_SEX_ZIP", 0);
        String location = "0";
        if ("0".equals(areaData) && sexData <= 0) {
            location = "0";
        } else {
            location = areaData;
        }

        int gender = 3;
        final UserModel user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            gender = user.gender;
        }

        String gps_info = GeoLocation.getInstance().longitude + "," + GeoLocation.getInstance().latitude;
        String loc_info = GeoLocation.getInstance().country;
        int is_new_user = 0;
        if (LoginStateCache.isLoggedIn()) {
            is_new_user = 1;
        }

        String longitude = GeoLocation.getInstance().longitude;
        String latitude = GeoLocation.getInstance().latitude;
        int interest = 0;
        requestNewNearFlow(newNearFlowCallback, location, gender, gps_info, loc_info, is_new_user, longitude, latitude, interest).subscribe();

    }

    @Override
    public Observable<ObjectResponse<RecentBean>> fetchRecentRoam(HttpCallback callback, String uid, String channel_id, String longitude, String latitude, String location) {
        RecentParam param = new RecentParam();
        param.uid = uid;
        param.location = location;
        param.longitude = longitude;
        param.latitude = latitude;
        param.channel_id = channel_id;
        ObjectResponse<RecentBean> rspInkeDefault = new ObjectResponse<RecentBean>(RecentBean.class);
        return HttpRequester.request(param, rspInkeDefault, callback, (byte) 0);
    }

    @Override
    public void fetchRoamRecommend(String tabkeys, HttpCallback<ObjectResponse<HomeRoamRecResultModel>> callback) {
        // The request is subscribed with no subscriber of its own, so the outcome reaches the
        // caller only through callback.
        requestAreaRoamPage(tabkeys, callback).subscribe();
    }

    /**
     * Static, so it needs no instance: the tab key is sent as location, the stored CHOICE_SEX_ZIP
     * value (default 0) as interest, and channel_id keeps its default of 2; it goes through
     * NetworkClient with the application context instead of HttpRequester.
     */
    public static Observable<ObjectResponse<HomeRoamRecResultModel>>requestAreaRoamPage(String tab_key,
            HttpCallback<ObjectResponse<HomeRoamRecResultModel>> callback){
        AreaRoamPageParam param = new AreaRoamPageParam();
        int sexData = PreferenceManager.getInstance().getInt("CHOICE_SEX_ZIP", 0);
        param.location = tab_key;
        param.interest = sexData;
        ObjectResponse<HomeRoamRecResultModel> rspInkeDefault = new ObjectResponse<HomeRoamRecResultModel>
            (HomeRoamRecResultModel.class);
        return NetworkClient.getInstance(ResourceUtils.getContext().getApplicationContext())
            .request(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * Copies each argument one to one into NearFlowParam and adds nrv fixed at 1.
     */
    private Observable<ObjectResponse<NearFlowResponseModel>> requestNearFlow(HttpCallback callback, String location, int gender, String gps_info, String loc_info, int is_new_user, String longitude, String latitude, int interest) {

        NearFlowParam param = new NearFlowParam();
        param.location = location;
        param.gender = gender;
        param.gps_info = gps_info;
        param.loc_info = loc_info;
        param.is_new_user = is_new_user;
        param.longitude = longitude;
        param.latitude = latitude;
        param.interest = interest;
        param.nrv = 1f;
        ObjectResponse<NearFlowResponseModel> rspInkeDefault = new ObjectResponse<NearFlowResponseModel>(NearFlowResponseModel.class);
        return HttpRequester.request(param, rspInkeDefault, callback, (byte) 0);
    }

    /**
     * Matches requestNearFlow except for the parameter class, and so the LIVE_NEAR_PEOPLE key, and
     * the absence of nrv.
     */
    private Observable<ObjectResponse<NewNearFlowResponseModel>> requestNewNearFlow(HttpCallback callback, String location, int gender, String gps_info, String loc_info, int is_new_user, String longitude, String latitude, int interest) {

        NewNearFlowParam param = new NewNearFlowParam();
        param.location = location;
        param.gender = gender;
        param.gps_info = gps_info;
        param.loc_info = loc_info;
        param.is_new_user = is_new_user;
        param.longitude = longitude;
        param.latitude = latitude;
        param.interest = interest;
        ObjectResponse<NewNearFlowResponseModel> rspInkeDefault = new ObjectResponse<NewNearFlowResponseModel>(NewNearFlowResponseModel.class);
        return HttpRequester.request(param, rspInkeDefault, callback, (byte) 0);
    }

    @Override
    public ArrayList<NearFlowModel> getNearFlows() {
        return nearFlows;
    }

    public int getRefreshInterval() {
        return this.refreshInterval;
    }

    public void setRefreshInterval(int time) {
        this.refreshInterval = time;
    }

    /**
     * Handles LIVE_NEAR_FLOW results: data present replaces nearFlows and refreshInterval and
     * posts GET_HALLRECENT_DATA, while a null response, null data or onFail posts
     * NEET_TO_CLOSE_ICON. Unlike loadHallArea, the success flag is not checked here.
     */
    private HttpCallback nearFlowCallback = new HttpCallback<ObjectResponse<NearFlowResponseModel>>() {
        @Override
        public void onSuccess(ObjectResponse<NearFlowResponseModel> rsp) {
            if (rsp != null && rsp.getData() != null) {
                NearFlowResponseModel mHallRecentModel = rsp.getData();
                nearFlows = mHallRecentModel.flow;
                // A new expire_time does not change a running poll, since startPolling reads the
                // interval only when it schedules; it takes effect after stopPolling and
                // startPolling.
                setRefreshInterval(mHallRecentModel.expire_time);
                EventBus.getDefault().post(new EventTypeEvent("GET_HALLRECENT_DATA"));
            } else {
                EventBus.getDefault().post(new EventTypeEvent("NEET_TO_CLOSE_ICON"));
            }
        }

        @Override
        public void onFail(int code, String msg) {

            EventBus.getDefault().post(new EventTypeEvent("NEET_TO_CLOSE_ICON"));
        }
    };

    /**
     * Same handling as nearFlowCallback for the LIVE_NEAR_PEOPLE feed, filling newNearFlows and
     * posting GET_NEW_HALLRECENT_DATA when data is present.
     */
    private HttpCallback newNearFlowCallback = new HttpCallback<ObjectResponse<NewNearFlowResponseModel>>(){

        @Override
        public void onSuccess(ObjectResponse<NewNearFlowResponseModel> rsp) {
            if (rsp != null && rsp.getData() != null) {
                NewNearFlowResponseModel mHallRecentModel = rsp.getData();
                newNearFlows = mHallRecentModel.flow;
                setRefreshInterval(mHallRecentModel.expire_time);
                EventBus.getDefault().post(new EventTypeEvent("GET_NEW_HALLRECENT_DATA"));
            } else {
                EventBus.getDefault().post(new EventTypeEvent("NEET_TO_CLOSE_ICON"));
            }
        }

        @Override
        public void onFail(int code, String msg) {

            EventBus.getDefault().post(new EventTypeEvent("NEET_TO_CLOSE_ICON"));
        }
    };


    /**
     * Reads the global CHOICE_AREA_ZIP, not the per-user key, defaulting to "-1", and marks the
     * entry with that zip; if none matches, every entry ends with isChoice false.
     */
    private void applyStoredArea(ArrayList<HallAreaModel> hallAreaModels) {
        areaZip = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP", "-1");
        markChosenArea(areaZip, hallAreaModels);
    }

    /**
     * Picks an area from the device location. A non-empty country without "CN" selects the entry
     * named with the localized overseas string; otherwise one pass takes the first entry whose
     * name and the city or the province contain one another, so list order decides, not city
     * before province. E.g. city "Hangzhou City" matches an entry named "Hangzhou".
     */
    private void autoChooseArea(ArrayList<HallAreaModel> hallAreaModels) {

        // 没有设置过地址
        if (isAreaUnset())
            return;

        HallAreaModel choiceArea = null;
        String country = GeoLocation.getInstance().country;
        //不在中国 那就找 海外
        if (!TextUtils.isEmpty(country) && !country.contains("CN")) {
            for (HallAreaModel m : hallAreaModels) {
                if (m != null && ResourceUtils.getResources().getString(R.string.overseas).equals(m.name)) {
                    choiceArea = m;
                    break;
                }
            }
        } else {
            //先用城市匹配
            String city = GeoLocation.getInstance().city;
            // An empty city becomes the word "city" because every name contains the empty string,
            // so m.name.contains("") would match the first entry; the province gets the same
            // treatment.
            city = StringUtils.isEmpty((CharSequence) city) ? "city" : city;
            //再用省名匹配
            String province = GeoLocation.getInstance().province;
            province = StringUtils.isEmpty((CharSequence) province) ? "province" : province;

            for (HallAreaModel m : hallAreaModels) {
                if (m != null && !TextUtils.isEmpty(m.name)
                        && (city.contains(m.name) || m.name.contains(city)
                        || province.contains(m.name) || m.name.contains(province))) {
                    choiceArea = m;
                    break;
                }
            }
        }

        // choiceArea stays null when nothing matched, and saveChoiceArea handles that case
        // separately.
        saveChoiceArea(hallAreaModels, choiceArea);
    }

    /**
     * On a match, writes name and zip under both the global keys and the per-uid keys, commits,
     * marks the entry and posts both area change events. With no match only the per-uid zip is set
     * to "0"; since isAreaUnset checks only for "-1", later refreshRoam calls keep retrying the
     * match.
     */
    private void saveChoiceArea(ArrayList<HallAreaModel> hallAreaModels, HallAreaModel choiceArea) {
        if (choiceArea != null) {
            PreferenceManager.getInstance().putString("CHOICE_AREA_NAME", choiceArea.name);
            PreferenceManager.getInstance().putString("CHOICE_AREA_NAME_ID_" + UserManager.getInstance().getUid(), choiceArea.name);

            PreferenceManager.getInstance().putString("CHOICE_AREA_ZIP", choiceArea.zip);
            PreferenceManager.getInstance().putString("CHOICE_AREA_ZIP_ID_" + UserManager.getInstance().getUid(), choiceArea.zip);
            PreferenceManager.getInstance().commit();

            markChosenArea(choiceArea.zip, hallAreaModels);

            EventBus.getDefault().post(new ChatEvent("CHOICE_HALL_AREA_CHANGE"));
            EventBus.getDefault().post(new ChatEvent("CHOICE_HALL_AREA_CHANGE_FORHOT"));
        } else {
            PreferenceManager.getInstance().putString("CHOICE_AREA_ZIP_ID_" + UserManager.getInstance().getUid(), "0");  //清零
            PreferenceManager.getInstance().commit();
        }
    }

    /**
     * Sets isChoice on the entry whose zip equals zip and moves it to index 0. E.g. [A,B,C] with C
     * matching at i=2 becomes [C,A,B]; the entries pushed back were already visited and set false,
     * and index i+1 still holds the entry after the match, so none is skipped.
     */
    private void markChosenArea(String zip, ArrayList<HallAreaModel> hallAreaModels) {
        for (int i = 0; i < hallAreaModels.size(); i++) {
            if (zip.equals(hallAreaModels.get(i).zip)) {
                hallAreaModels.get(i).isChoice = true;
                HallAreaModel hallAreaModel = hallAreaModels.get(i);
                hallAreaModels.remove(i);
                hallAreaModels.add(0, hallAreaModel);
            } else {
                hallAreaModels.get(i).isChoice = false;
            }
        }
    }
    /**
     * Parameters for fetchRecentRoam, bound to the NEAR_PROVINCE_LIST url key with common
     * parameters enabled.
     */
    @ApiEndpoint(urlKey = "NEAR_PROVINCE_LIST", builder = InkeDefaultURLBuilder.class, withCommonParams = true)
    private static class RecentParam extends ParamEntity {
        String channel_id;
        String location;
        String longitude;
        String latitude;
        String uid;
    }

    /**
     * Parameters for requestNearFlow under the LIVE_NEAR_FLOW key; requestNearFlow sets nrv to 1
     * on every call.
     */
    @ApiEndpoint(urlKey = "LIVE_NEAR_FLOW", builder = InkeDefaultURLBuilder.class, withCommonParams = true)
    private static class NearFlowParam extends ParamEntity {
        int gender;
        String location;
        String loc_info;
        String gps_info;
        int is_new_user;
        String longitude;
        String latitude;
        int interest;
        float nrv;
    }
    /**
     * Parameters for requestAreaRoamPage under API_LIVE_CITY_CARD_RECOMMEND; channel_id is not
     * assigned in this class, so it stays 2.
     */
    @ApiEndpoint(urlKey = "API_LIVE_CITY_CARD_RECOMMEND", builder = InkeDefaultURLBuilder.class, withCommonParams = true)
    private static class AreaRoamPageParam extends ParamEntity {
        String location;
        int interest;
        public int channel_id = 2;
    }

    /**
     * Parameters for requestNewNearFlow under LIVE_NEAR_PEOPLE: the NearFlowParam fields without
     * nrv.
     */
    @ApiEndpoint(urlKey = "LIVE_NEAR_PEOPLE", builder = InkeDefaultURLBuilder.class, withCommonParams = true)
    private static class NewNearFlowParam extends ParamEntity {
        int gender;
        String location;
        String loc_info;
        String gps_info;
        int is_new_user;
        String longitude;
        String latitude;
        int interest;
    }

    @Override
    public void startPolling() {
        if (refreshSubscription == null) {
            int delay = 30 * 1000;
            if (getRefreshInterval() > 0) {
                delay = getRefreshInterval() * 1000;
            }
            refreshSubscription = RxExecutors.Computation.schedulePeriodically(new RefreshTask()
                , delay, delay, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stopPolling() {
        // Cancels and clears the subscription so a later startPolling can schedule again; a second
        // call does nothing.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
    }

    @Override
    public void refreshRoam() {
            // 如果没有选择过地址
            if (isAreaUnset()) {
                return;
            }

            if (hallAreas.size() == 0) {
                loadHallArea(true);
            } else {
                autoChooseArea(hallAreas);
            }
    }

    /**
     * Polling body run on the RxExecutors.Computation scheduler: while MainViewMode reports the
     * visible mode it requests the near-people feed, otherwise the near-flow feed through
     * stopRoam.
     */
    private class RefreshTask implements Runnable{

        @Override public void run() {
            if (MainViewMode.isVisibleMode()) {
                loadNewNearFlow();
            } else {
                stopRoam();
            }
        }
    }

    /**
     * 是否未设置过城市
     *
     * @return 未设置过时为 true
     */
    private boolean isAreaUnset() {
        // True only when the per-uid zip key still returns its "-1" default; saveChoiceArea writes
        // either a zip or "0" there, and both count as set.
        String choice_area = PreferenceManager.getInstance().getString("CHOICE_AREA_ZIP_ID_" + UserManager.getInstance().getUid(), "-1");
        return "-1".equals(choice_area);
    }
}
