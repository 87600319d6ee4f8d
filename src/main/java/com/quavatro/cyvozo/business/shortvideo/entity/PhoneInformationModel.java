/*
 * Holds device capability flags as ints that default to 0, plus a server API version string that
 * defaults to empty.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import java.io.Serializable;

public class PhoneInformationModel implements Serializable {
    public int link = 0;
    public int hardcode = 0;
    public int magic = 0;
    public String server_api_ver = "";
    public int beauty = 0;
    public int reverse = 0;
    public int st_effect = 0;

}
