package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 登陆打开记录
 **/
@Track(type = LogType.Action, eventId = "login_open", realTime = true)
public class TrackLoginOpen implements ProguardKeep {
    /**
     * layout  弹层  pop_login 登陆弹层   main_auto 自动登陆   main 主界面    pass_over 删除密码界面
     **/
    public String layout = "";
    /**
     * get  是否拉取到登陆信息完成
     **/
    public String get = "";
    /**
     * enter 推荐拉起登陆入口ID
     **/
    public String enter = "";
}
