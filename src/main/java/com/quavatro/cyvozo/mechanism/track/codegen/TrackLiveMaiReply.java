package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 连麦回应事件
 **/
@Track(type = LogType.Click, eventId = "live_mai_reply", realTime = false)
public class TrackLiveMaiReply implements ProguardKeep {
    /**
     * live_id live表中的主键，比如：1498145192-29697992
     **/
    public String live_id="";
    /**
     * live_uid 与uid对应，比如 1050134893
     **/
    public String live_uid = "";
    /**
     * type 关注，粉丝，榜单随机推荐 ；1-关注；2-粉丝；3-榜单；4-随机推荐
     **/
    public String type = "";
    /**
     * action 接受，拒绝，挂断 1-接受；2-拒绝；3-挂断
     **/
    public String action = "";
}
