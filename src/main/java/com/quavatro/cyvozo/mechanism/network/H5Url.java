/*
 * Holds H5 page paths, some of them with in-page routes after "#", and joins each one to the H5
 * host from ServiceHostConfig when asked.
 */
package com.quavatro.cyvozo.mechanism.network;

import com.quavatro.cyvozo.serviceinfo.ServiceHostConfig;

public enum  H5Url {
    MY_GAIN("/cashV2/index.html#/myIncome"), USER_MANAGER("/superAdmin/index.html#/manageUser"),
    ROOM_MANAGER("/superAdmin/index.html#/manageRoom"), BROADCAST_MANAGER("/superAdmin/index.html#/manageBroadcast"),
    PHONE_NUM_BIND("/cashV2/index.html#/accountSafety"), DIAMOND_EXCHANGE("/singleExDiamond/index.html"), USER_LEVEL("/my-level/index.html"),
    REAL_NAME_CERTIFICATE("/cashV2/index.html#/realName"), MINOR_AGREEMENT("/cashV2/index.html#/minorAgreement"),
    RECOMMEND_DES("/medal/index.html#/recommendDes"), ROOM_DATA("/revenueData/index.html");

    private String url;
    private H5Url(String url) {
        this.url = url;
    }

    /**
     * Plain concatenation, so a host ending in "/" gives a double slash, for example host +
     * "/my-level/index.html".
     */
    public String getUrl () {
        return ServiceHostConfig.getInstance().getH5Host() + url;
    }

}
