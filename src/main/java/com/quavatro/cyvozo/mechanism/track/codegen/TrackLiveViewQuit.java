package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 退出直播间
 **/
@Track(type = LogType.Action, eventId = "live_view_quit", realTime = true)
public class TrackLiveViewQuit implements ProguardKeep {
    /**
     * live_id live表中的主键，比如：1498145192-29697992
     **/
    public String live_id = "";
    /**
     * live_uid 与uid对应，比如 1050134893
     **/
    public String live_uid = "";
    /**
     * duration_s 退出直播间，进入时间-退出时间
     **/
    public String duration_s = "";
    /**
     * token 拥有唯一性的字符串，比如"as6s"，分页生成
     **/
    public String token = "";
    /**
     * timestamp 开始直播的时间戳 1572082043
     **/
    public String timestamp = "";
    /**
     * card_token 卡片token
     **/
    public String card_token = "";
}
