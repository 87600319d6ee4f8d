package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 通过手机号登录回调
 **/
@Track(type = LogType.Action, eventId = "login_auth_phone", realTime = true)
public class TrackLoginAuthPhone implements ProguardKeep {
    /**
     * errcode 错误回调
     **/
    public String errcode = "";
    /**
     * errmsg 回调
     **/
    public String errmsg = "";
    /**
     * layout  弹层  pop_qa 常见问题弹层
     **/
    public String layout = "";
    /**
     * enter 推荐拉起登陆入口ID
     **/
    public String enter = "";
}
