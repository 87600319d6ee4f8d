package com.quavatro.cyvozo.mechanism.thirdpart.weixin.bean;

/**
 * WeChat's answer to the code-for-token exchange; errcode is empty when it succeeded.
 */
public class AccessTokenBean {
    public String errcode;
    public String errmsg;
    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
}
