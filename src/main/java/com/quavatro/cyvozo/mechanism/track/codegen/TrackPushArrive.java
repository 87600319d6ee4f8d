package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * push 到达
 **/
@Track(type = LogType.Action, eventId = "push_arrive", realTime = false)
public class TrackPushArrive implements ProguardKeep {
    /**
     * timestamp 打点时间戳，比如：1499763756
     **/
    public String timestamp = "";
    /**
     * task_id push_id任务id，比如：6054412647856642991_1499762378
     **/
    public String task_id = "";
    /**
     * msgtime push创建时间戳，比如：1499763627486
     **/
    public String msgtime = "";
    /**
     * source push来源, 后台push 为 0 ，消息推送为 1, 推待办 2，拉活 4，本地通知 5
     **/
    public String source = "";
    /**
     * type 点击到达原因，1：下拉通知栏被点击、2：应用层被点击但无落地、4：应用被拉活、6：应用层被点击且有落地
     **/
    public String type = "";
    /**
     * action 点击后的动作：点击通知栏，点击内信
     **/
    public String action = "";
    /**
     * notify_enabled 通知栏权限是否打开 1打开，0关闭
     **/
    public String notify_enabled = "";
    /**
     * busi_type 业务类型 1：直播，2：关注，3：内信，4：分享，6：运营
     **/
    public String busi_type = "";
}
