package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 运营通道页打点
 **/
@Track(type = LogType.Visit, eventId = "live_official_oper", realTime = false)
public class TrackLiveOfficialOper implements ProguardKeep {
    /**
     * 页面模块,登录/点赞/直播等 例子:auth_login/live_like 等
     **/
    public String page_key = "";
}
