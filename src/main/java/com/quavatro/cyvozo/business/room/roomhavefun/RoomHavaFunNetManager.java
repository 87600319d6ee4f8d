/*
 * Holds the request parameters for the room pendant list, bound by annotation to the
 * PLAY_PENDANT_LIST url key and built with InkeDefaultURLBuilder.
 */
package com.quavatro.cyvozo.business.room.roomhavefun;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

public class RoomHavaFunNetManager {


    /**
     * 房间挂件列表请求参数
     */
    @RequestAnnotations.ApiEndpoint(
            urlKey = "PLAY_PENDANT_LIST",
            urlBuilder = InkeDefaultURLBuilder.class
    )
    private static class ReqRoomPendantParam extends ParamEntity {
        /* 直播间id */
        String liveid;
        int live_uid;
    }

}
