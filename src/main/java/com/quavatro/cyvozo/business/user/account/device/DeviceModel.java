package com.quavatro.cyvozo.business.user.account.device;

import java.io.Serializable;

/**
 * A device the account logged in on: its id, its name and the time of its last login.
 */
public class DeviceModel implements Serializable {
    private String dev_id;
    private String dev_name;
    private long last_login_date;

    public String getDev_id() {
        return dev_id;
    }

    public String getDev_name() {
        return dev_name;
    }

    public long getLast_login_date() {
        return last_login_date;
    }
}
