/*
 * Result returned after a successful login, carrying the uid, session, phone, secret, country code
 * and several flags. Its toString prints uid, session, phone, secret and both login flags, but
 * leaves out country_code and isVisitor.
 */
package com.quavatro.cyvozo.entity.account;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 携带登录成功信息返回的实体
 */
public class LoginResultModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * uid starts at 0 and session at an empty string, so an unfilled result gives no null for
     * these two.
     */
    public int uid = 0;
    public String session = "";
    public boolean first_login = false;
    public boolean new_add = false;

    public String phone;  //手机号
    public String secret;

    public String country_code;

    public boolean is_new_device;
    public boolean isVisitor = false;

    @Override
    public String toString() {
        return "LoginResultModel{" +
            "uid=" + uid +
            ", session='" + session + '\'' +
            ", first_login=" + first_login +
            ", new_add=" + new_add +
            ", phone='" + phone + '\'' +
            ", secret='" + secret + '\'' +
            ", is_new_device=" + is_new_device +
            '}';
    }
}
