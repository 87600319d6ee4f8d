package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 开始直播事件
 **/
@Track(type = LogType.Action, eventId = "live_start", realTime = true)
public class TrackLiveStart implements ProguardKeep {
    /**
     * live_id live表中的主键，直播失败为空,比如：1498145192-29697992
     **/
    public String live_id = "";
    /**
     * enter 进入按钮位置,可选值: 1-> 开始直播 2-> 服务器返回重新开始直播
     **/
    public String enter = "";
    /**
     * title 标题
     **/
    public String title = "";
    /**
     * is_loc 是否设置定位
     **/
    public String is_loc = "";
    /**
     * is_share 是否同步分享
     **/
    public String is_share = "";
    /**
     * is_secret 是否隐身直播
     **/
    public String is_secret = "";
    /**
     * close 是否保存了对封面的裁切
     **/
    public String close = "";
    /**
     * live_type 直播是否开启连麦
     **/
    public String live_type = "";
}
