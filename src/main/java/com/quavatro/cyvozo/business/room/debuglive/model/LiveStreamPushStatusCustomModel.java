package com.quavatro.cyvozo.business.room.debuglive.model;

import java.io.Serializable;

/**
 * Gson fills this from the "custom" JSON string by field name, so renaming a field breaks parsing.
 * Missing keys stay 0 or null, and show up as "0*0" or "null" on the panel.
 */
public class LiveStreamPushStatusCustomModel implements Serializable {
    public int width; //视频画面宽度
    public int height; //视频画面高度
    public int encoder; //视频编码码率
    public String domain; //视频推流域名
    public int bitrate; //视频比特率
    public String pkevent_info;
    public int optimal_status; //优选状态
    public String server_ip; //视频推流服务器ip
    public int sdk_log; //Sdk日志
    public String client_version; //客户端版本
    public int exposure_value; //曝光度
    public String exposure_point; //曝光点
    public long timestamp; //上报的时间戳
    public String stream_type; //流媒体类型
    public int largeeye = 0;
    public String os_version; //系统版本
    public int connect = 0;
    public String streamid; //推流地址名
    public long delaytime; //推流累计时间
    public int linkeffect;
    public int captureh; //视频采集高度
    public int fps; //视频编码帧率
    public int facethin; //瘦脸
    public String device_identifier; //机型
    public int capturefps; //视频采集帧率
    public int resolution; //视频编码分辨率
    public int capturew; //视频采集宽度
}
