/*
 * Serializable Gson model of a linked Weibo account, mapping JSON keys such as verify_res, img and
 * nick onto fields with other names.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SinaWeiboInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("verify_res")
    public int isBinded;//审核状态

    @SerializedName("img")
    public String portrait;//微博头像

    @SerializedName("nick")
    public String nickName;//微博昵称

    /**
     * Both url and full_url are kept exactly as received.
     */
    @SerializedName("url")
    public String url;

    @SerializedName("full_url")
    public String full_url;
}
