package com.quavatro.cyvozo.business.room.model.manager;

import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

public class RoomNetManager {
    private final static String TAG = RoomNetManager.class.getSimpleName();

    /**
     * 切换直播流的线路
     */
    @URLBuilder.RequestConfig(enabled = true, urlKey = "LIVE_ADDR_ALTERNATIVE", builder = InkeDefaultURLBuilder.class)
    public static class LiveAddrAlterNativeParam extends ParamEntity {
        /**
         * These fields are package-private, so only code in this package can fill them before the
         * LIVE_ADDR_ALTERNATIVE request.
         */
        String id;
        String url;
        int type;

    }
}
