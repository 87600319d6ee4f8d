package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * liveStreamOpen
 **/
@Track(type = LogType.Quality, eventId = "live_stream_open", realTime = true)
public class TrackLiveStreamOpen implements ProguardKeep {
    /**
     * live_id live表中的主键，比如：1498145192-29697992
     **/
    public String live_id = "";
    /**
     * live_uid 与uid对应，比如 1050134893
     **/
    public String live_uid = "";
    /**
     * live_type 拉流类型 hls/flv/rtmp/xp2p
     **/
    public String live_type = "";
    /**
     * status：1->可开 2->优化不开 条件-1:用户网络无/无线 network-2：用户没有wifi 3：不满足优化条件 4：已经优化(九宫格返回)
     **/
    public String status = "";
    /**
     * duration_ms 拉流开始-首帧返回时间差(ms)
     **/
    public String duration_ms = "";
    /**
     * domain 进房间拉流的域名
     **/
    public String domain = "";
    /**
     * server  优化服务器ip
     **/
    public String server = "";
    /**
     * enter 列表页面标识,用于检查落地
     **/
    public String enter = "";
    /**
     * 播放信息事件时间
     **/
    public String detail_time = "";
    /**
     * 打开直播间类型 FloatWindow  LiveRoom
     **/
    public String open_type = "";
    
    /**
     * 点击到开始播放的时间（ms,间隔为999999为无效值）
     **/
    public String click_to_start_duration_ms = "";
}
