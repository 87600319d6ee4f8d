/*
 * Builds request parameter objects for two city tab endpoints and hands them to the shared HTTP
 * requester, returning its Observable. getWholePage gathers location, the selected city tab, the
 * current user's profile, stats of the previous live room and stored preferences into one
 * parameter object, while getLiveInfos asks for details of the given live ids. The annotation on
 * each parameter class names its endpoint and URL builder, and each response is parsed into the
 * model class passed to ObjectResponse.
 */
package com.quavatro.cyvozo.business.main.city.manager;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.model.tab.MainTabManager;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class HomeHallCityNetManager {


    public static Observable<ObjectResponse<HomeRecResultModel>> getWholePage(int refreshMode, int slidePos, int type) {
        WholePageParam param = new WholePageParam();
        // Stored interest preference, 0 when never set; sent as interest.
        int sexData = PreferenceManager.getInstance().getInt("CHOICE_SEX_ZIP", 0);
        param.longitude = GeoLocation.getInstance().longitude;
        param.latitude = GeoLocation.getInstance().latitude;
        param.location = GeoLocation.getInstance().country;
        TabCategory cityTab = MainTabManager.getInstance().getSelectedCity();
        if (cityTab != null) {
            // Sent as key and title joined by a comma, e.g. key bj and title Beijing give
            // "bj,Beijing"; left null when no city is selected.
            param.city_tab_key = cityTab.getTab_key() + "," + cityTab.getTab_title();
        }
        UserModel userModel = UserManager.getInstance().getCurrentUser();
        if (userModel != null) {
            param.gender = userModel.gender;
            param.user_level = userModel.level;
        } else {
            param.gender = 3;
            param.user_level = 0;
        }
        param.refurbish_mode = refreshMode;
        // Stats of the previously watched live room, read from the room manager.
        param.live_uid = RoomManager.ins().prevLiveUid;
        param.stay_time = RoomManager.ins().preLiveStayTime;
        param.card_pos = RoomManager.ins().preLiveCardPos;
        // Slide position is sent only for refresh mode 1, clamped so a -1 becomes 0; other modes
        // leave the field at 0.
        if (refreshMode == 1) {
            param.slide_pos = Math.max(0, slidePos);
        }
        param.type = type;
        param.interest = sexData;
        param.crv = 1F;
        param.channel_id = 1;
        // tab_key comes from the stored city code, empty when none is stored, and is separate from
        // city_tab_key above.
        String cityKey = PreferenceManager.getInstance().getString("CHOICE_CITY_CODE", "");
        param.tab_key = cityKey;
        final ObjectResponse<HomeRecResultModel> rspInkeDefault = new ObjectResponse<HomeRecResultModel>(HomeRecResultModel.class);
        return HttpRequester.getInstance(ResourceUtils.getInstance().getApplicationContext()).requestGet(param, rspInkeDefault, null, (byte) 0);
    }

    public static Observable<ObjectResponse<HomePageResultModel>> getLiveInfos(String ids) {
        ReqLiveInfosParam param = new ReqLiveInfosParam();
        // ids is passed through unchanged as the id parameter.
        param.id = ids;
        param.multiaddr = 1;

        final ObjectResponse<HomePageResultModel> rspInkeDefault = new ObjectResponse<HomePageResultModel>(HomePageResultModel.class);
        return HttpRequester.getInstance(ResourceUtils.getInstance().getApplicationContext()).requestGet(param, rspInkeDefault, null, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(path = "API_LIVE_CITY_CARD_RECOMMEND", post = true, urlBuilder = InkeDefaultURLBuilder.class)
    private static class WholePageParam extends ParamEntity {
        String location;
        String longitude;
        String latitude;
        String city_tab_key;
        String tab_key;
        int slide_pos;
        int gender;
        int user_level;
        int refurbish_mode;
        int type;
        int live_uid;
        int stay_time;
        int card_pos;
        int interest;//个性化
        float crv;
        int channel_id;
    }

    @RequestAnnotations.ApiEndpoint(path = "LIVE_INFOS", urlBuilder = InkeDefaultURLBuilder.class)
    private static class ReqLiveInfosParam extends ParamEntity {
        String id;
        int multiaddr;
    }

}
