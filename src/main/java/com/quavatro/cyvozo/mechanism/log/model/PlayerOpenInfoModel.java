package com.quavatro.cyvozo.mechanism.log.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * The player's "playeropeninfo" report: where the stream was opened and how long each step took.
 */
public class PlayerOpenInfoModel implements ProguardKeep {
    private String domain;
    private String server;
    private String detail_time;

    public String getDomain() {
        return domain;
    }

    public String getServer() {
        return server;
    }

    public String getDetail_time() {
        return detail_time;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setDetail_time(String detail_time) {
        this.detail_time = detail_time;
    }
}
