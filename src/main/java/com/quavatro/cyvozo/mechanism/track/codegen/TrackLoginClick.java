package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 登录点击
 **/
@Track(type = LogType.Action, eventId = "login_click", realTime = true)
public class TrackLoginClick implements ProguardKeep {
    /**
     * 登陆平台 phone 手机登陆 code 验证码登陆 wechat 微信登陆 fb Facebook登陆 Apple
     **/
    public String platform = "";
    /**
     * layout  弹层  pop_login 登陆弹层    主界面 main
     **/
    public String layout = "";
    /**
     * 动作按钮  code_entry 输入验证码登陆   done 登陆按钮(手机验证登陆码界面)   phone_entry 手机号登陆   code_entry_done：验证码登陆完成
     * close 弹层关闭按钮   done_third 三方登录按钮   register  注册按钮
     **/
    public String button = "";
}
