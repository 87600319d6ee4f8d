package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * Sent with realtime = true. Every value, numbers and timestamps included, is a String defaulting
 * to "", so callers must format numbers themselves before setting them.
 */
@Track(type = LogType.Quality, eventId = "live_stream_playerlog", realTime = true)
public class TrackLiveStreamPlayerLog implements ProguardKeep {
    // code-prop-doc 直播id
    public String live_id = "";
    // code-prop-doc 主播uid
    public String live_uid = "";
    // code-prop-doc 房间类型
    public String live_type = "";
    // code-prop-doc 码率
    public String bitrate = "";
    // code-prop-doc 本次卡顿时长
    public String buf_d = "";
    // code-prop-doc 卡顿条数
    public String buf_t = "";
    // code-prop-doc 是否建连
    public String connect = "";
    // code-prop-doc 域名
    public String domain = "";
    // code-prop-doc 直播流高度
    public String height = "";
    // code-prop-doc 直播流宽度
    public String width = "";
    // code-prop-doc 客户端IP
    public String cip = "";
    // code-prop-doc 是否优化
    public String optimize = "";
    // code-prop-doc 服务器id
    public String server = "";
    // code-prop-doc timestamp
    public String start_time = "";
    // code-prop-doc timestamp
    public String end_time = "";
    // code-prop-doc 这次播放是否成功
    public String status = "";

    // code-prop-doc 自定义参数 buff
    public String pz_buff = "";
    // code-prop-doc 自定义参数 delay
    public String pz_diff = "";

    //code-prop-doc 流类型
    public String stream_type = "";

    //code-prop-doc 入口
    public String enter = "";

    //code-prop-doc 动作
    public String action = "";

    //code-prop-doc 播放器本次内部延迟
    public String player_buff = "";

    //code-prop-doc pk是否开始
    public String pk_fighting = "";

    //code-prop-doc pk状态
    public String pk_status = "";

    // code-prop-doc 自定义参数 健康度参数
    public String custom = "";

}
