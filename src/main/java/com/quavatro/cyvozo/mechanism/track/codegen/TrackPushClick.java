package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * push 点击到达
 **/
@Track(type = LogType.Action, eventId = "push_click", realTime = false)
public class TrackPushClick implements ProguardKeep {
    /**
     * task_id push_id任务id，比如：6054412647856642991_1499762378
     **/
    public String task_id = "";
    /**
     * msgtime 创建者时间戳，比如：1499762378000
     **/
    public String msgtime = "";
    /**
     * type push到达类型，1：应用层到达，无落地、2：下拉通知栏被点击、3：应用层到达，有落地、4：应用被拉活
     **/
    public String type = "";
    /**
     * target 点击目标：点击通知栏、点击内信
     **/
    public String target = "";
    /**
     * is_notify 通知打开时：是否打开通知开关，0/1
     **/
    public String is_notify = "";
    /**
     * busi_type 业务类型 1：直播，2：关注，3：内信，4：分享，6：运营
     **/
    public String busi_type = "";
    /**
     * notify_channel 通知渠道，归类
     **/
    public String notify_channel = "";
    /**
     * brand 手机品牌
     **/
    public String brand = "";
    /**
     * model 手机型号
     **/
    public String model = "";
    /**
     * incremental 迭代
     **/
    public String incremental = "";
}
