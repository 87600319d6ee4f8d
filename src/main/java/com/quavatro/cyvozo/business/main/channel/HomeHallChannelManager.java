/*
 * Builds and sends the two hall-channel GET requests. One fetches the whole recommendation page,
 * filled from location, the current user, the previously visited room and a stored preference. The
 * other fetches fresh details for a comma-separated list of lives. Each method fills a private
 * parameter object, hands it to the shared HttpRequester and returns the Observable it yields
 * without subscribing, so nothing is sent until the caller subscribes.
 */
package com.quavatro.cyvozo.business.main.channel;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class HomeHallChannelManager {

    public static Observable<ObjectResponse<HomeRecResultModel>> fetchWholePage(int refreshMode,
                                                                                         int slidePos, int type, String tabkey) {
        WholePageParam param = new WholePageParam();
        // The stored choice under this key is sent as interest, and is 0 when nothing has been
        // saved.
        int sexData = PreferenceManager.getInstance().getInt("CHOICE_SEX_ZIP", 0);
        param.longitude = GeoLocation.getInstance().longitude;
        param.latitude = GeoLocation.getInstance().latitude;
        param.location = GeoLocation.getInstance().country;

        UserModel userModel = UserManager.getInstance().getCurrentUser();
        if (userModel != null) {
            param.gender = userModel.gender;
            param.user_level = userModel.level;
        } else {
            // Without a signed-in user the request still goes out, with gender 3 and level 0 as
            // fallbacks.
            param.gender = 3;
            param.user_level = 0;
        }
        param.refurbish_mode = refreshMode;
        // These describe the room seen before this request: its uid, how long the user stayed and
        // which card it was opened from, as held by RoomManager.
        param.live_uid = RoomManager.ins().prevLiveUid;
        param.stay_time = RoomManager.ins().preLiveStayTime;
        param.card_pos = RoomManager.ins().preLiveCardPos;
        //只有刷新模式1才上报滑动位置
        if (refreshMode == 1) {
            // A negative slidePos is sent as 0. In any other mode slide_pos keeps the int default
            // of 0.
            param.slide_pos = Math.max(0, slidePos);
        }

        param.type = type;
        param.interest = sexData;
        param.crv = 1.0f;
        param.channel_id = 4;
        param.tab_key = tabkey;

        ObjectResponse<HomeRecResultModel> rsp = new ObjectResponse<>(HomeRecResultModel.class);
        // The response object names the model type the body is read into.
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext())
                            .requestGet(param, rsp, null, (byte) 0);
    }


    /**
     * ids is passed through unchanged. HomeHallChannelImpl builds it as live ids joined by commas.
     */
    public static Observable<ObjectResponse<HomePageResultModel>> fetchLiveInfos(String ids) {
        ReqLiveInfosParam param = new ReqLiveInfosParam();
        param.id = ids;
        param.multiaddr = 1;
        ObjectResponse<HomePageResultModel> rsp = new ObjectResponse<>(HomePageResultModel.class);
        return HttpRequester.getInstance(ResourceUtils.getContext().getApplicationContext())
                            .requestGet(param, rsp, null, (byte) 0);
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "API_LIVE_THEME_CARD_RECOMMEND", option = true, builder =
            InkeDefaultURLBuilder.class)
    private static class WholePageParam extends ParamEntity {
        String tab_key;
        String longitude;
        String latitude;
        String location;
        int gender;
        int user_level;
        int refurbish_mode;
        int live_uid;
        int stay_time;
        int card_pos;
        int slide_pos;
        int type;
        int interest;
        int channel_id;//频道id
        float crv;
    }

    @RequestAnnotations.ApiEndpoint(urlKey = "LIVE_INFOS", builder = InkeDefaultURLBuilder.class)
    private static class ReqLiveInfosParam extends ParamEntity {
        String id;
        int multiaddr;
    }

}
