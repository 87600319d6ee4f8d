/*
 * Names server configuration entries. Each constant's key is the same text as its name, and getUrl
 * uses that key to look up the current address in ServiceInfoManager. Nothing is cached, so every
 * call reflects whatever ServiceInfoManager holds at that moment.
 */
package com.quavatro.cyvozo.mechanism.network;

import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

public enum ConfigUrl {

    IMAGE_SCALE("IMAGE_SCALE"),
    IMAGE_UPLOAD("IMAGE_UPLOAD"),
    IMAGE("IMAGE"),
    CONVERSION_QA("CONVERSION_QA"),
    LRC_DOWNLOAD("LRC_DOWNLOAD"),
    BZ_MEDIAURL("BZ_MEDIAURL"),
    DRC_DOWNLOAD("DRC_DOWNLOAD"), FEEDBACK_REPORT("FEEDBACK_REPORT"),
    VOICE_UPLOAD("VOICE_UPLOAD"),
    CERTIF_AUTH_PAGE("CERTIF_AUTH_PAGE"),
    USER_INKE_VERIFY("USER_INKE_VERIFY"),
    LOG_BASIC_RT("LOG_BASIC_RT"),
    LOG_BASIC_NRT("LOG_BASIC_NRT"),
    LOG_LIVE_QUALITY_RT("LOG_LIVE_QUALITY_RT"),
    LOG_CLICK_PV_NRT("LOG_CLICK_PV_NRT"),
    LOG_USER_ACTION_NRT("LOG_USER_ACTION_NRT"),
    LOG_NETWORK_CHECK("LOG_NETWORK_CHECK"),
    LOG_BASIC_RT_BK("LOG_BASIC_RT_BK"),
    LOG_BASIC_NRT_BK("LOG_BASIC_NRT_BK"),
    LOG_LIVE_QUALITY_RT_BK("LOG_LIVE_QUALITY_RT_BK"),
    LOG_CLICK_PV_NRT_BK("LOG_CLICK_PV_NRT_BK"), LOG_USER_ACTION_NRT_BK("LOG_USER_ACTION_NRT_BK"),
    CERTIF_USER_INFO("CERTIF_USER_INFO"), VOICE_DOWNLOAD("VOICE_DOWNLOAD"), RANK_INFO_PAGE("RANK_INFO_PAGE");

    private String key;

    private ConfigUrl(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * The lookup runs on every call, so callers that hold onto the returned string will miss later
     * changes to the configuration.
     */
    public String getUrl() {
        String key = getKey();
        return ServiceInfoManager.getInstance().getServerUrl(key);
    }
}
