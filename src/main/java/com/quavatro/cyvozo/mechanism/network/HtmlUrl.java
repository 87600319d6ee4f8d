/*
 * Joins fixed static page paths to the main host from ServiceHostConfig, reading the host again on
 * each getUrl call.
 */
package com.quavatro.cyvozo.mechanism.network;

import com.quavatro.cyvozo.serviceinfo.ServiceHostConfig;

public enum HtmlUrl {

    URL_PRIVACY("/user_service.html"), URL_SECRET("/privacy_protocol.html"), URL_ABOUT("/argreement.html"),
    URL_HELP("/help.html"), URL_CHARGE_KNOWN("/user_pay_android.html");

    private String url;
    private HtmlUrl(String url) {
        this.url = url;
    }

    public String getUrl () {
        return ServiceHostConfig.getInstance().getMainHost() + url;
    }

}
