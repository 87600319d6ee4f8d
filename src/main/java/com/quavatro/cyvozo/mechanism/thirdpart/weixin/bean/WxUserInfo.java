/*
 * Holds one user's identifiers, access and refresh tokens, profile data and an error code and
 * message as public fields; nothing has a default, so unset strings and the privilege list stay
 * null and numbers stay zero.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.weixin.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WxUserInfo implements Serializable {
    /**
     * A fixed version id lets serialized instances be read back as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    public String openid;
    public String unionid;
    public String access_token;
    public String refresh_token;
    public long expires_in;
    public ArrayList<String> privilege;
    public String headimgurl;
    public String country;
    public String nickname;
    public String city;
    public int sex;
    public String errmsg;
    public String province;
    public String errcode;
}
