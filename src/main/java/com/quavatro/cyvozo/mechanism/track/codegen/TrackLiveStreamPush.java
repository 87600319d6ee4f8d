package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 主播直播过程中的实时数据上传
 **/
@Track(type = LogType.Quality, eventId = "live_stream_push", realTime = true)
public class TrackLiveStreamPush implements ProguardKeep {
	/**
	 * live 表中的主键，比如：1498145192-29697992
	 **/
	public String live_id = "";
	/**
	 * timestamp 时间戳 1571124070
	 **/
	public String timestamp = "";
	/**
	 * bitrate 码流 比如: 798.551819
	 **/
	public String bitrate = "";
	/**
	 * encoder 编码类型，1 表示HARDWARE 硬编 0 表示SOFTWARE 软编
	 **/
	public String encoder = "";
	/**
	 * connect 推流链接时间 比如: 177
	 **/
	public String connect = "";
	/**
	 * stream_type 主流zbb3，副流zbb ；比如:live_zbb
	 **/
	public String stream_type = "";
	/**
	 * server_ip 服务器 ip
	 **/
	public String server_ip = "";
	/**
	 * domain 推流域名
	 **/
	public String domain = "";
	/**
	 * resolution 分辨率 如: 480*640
	 **/
	public String resolution = "";
	/**
	 * fps 帧率，如: 20
	 **/
	public String fps = "";
	/**
	 * delaytime 延时，下载/上传延时(ms) 比如: 12~22
	 **/
	public String delaytime = "";
	/**
	 * capturefps 采集帧率，如: 20
	 **/
	public String capturefps = "";
	/**
	 * expos_value 曝光补偿 如: 0.000
	 **/
	public String expos_value = "";
	/**
	 * expos_point 是否打开曝光和对焦手势 如: 0x2
	 **/
	public String expos_point = "";
	/**
	 * pk_fighting 是否在pk玩法中  1 PK中  0 未Pk
	 **/
	public String pk_fighting = "";
	/**
	 * pk_status 发起pk玩法/接受pk玩法,1 PK发起者 2 PK接受者 0 未PK
	 **/
	public String pk_status = "";
	/**
	 * 自定义事件 推流断流过程
	 **/
	public String custom = "";
}
