package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 触发一次分享，直到分享成功。
 **/
@Track(type = LogType.Action, eventId = "share_action", realTime = true)
public class TrackShareAction implements ProguardKeep {
	/**
	 * type 分享页面:view_live 直播中分享，view_user 查看感兴趣分享，moment 时刻分享，mission_feed 任务中心分享，音视频：live 主音分享，my_video 音频作品，video 视频 short_video 小视频
	 **/
	public String type = "";
	/**
	 * stage 分享的live_id，例子:1517524997-10797536 , 分享的作品的video_id, 分享小视频的唯一标识
	 **/
	public String stage = "";
	/**
	 * obj_id 分享的对象id
	 **/
	public String obj_id = "";
	/**
	 * obj_uid 分享的关联uid,比如:10797536
	 **/
	public String obj_uid = "";
	/**
	 * role 身份 anchor 主播 seer 观众
	 **/
	public String role = "";
	/**
	 * platform 分享平台, 比如:微信
	 **/
	public String platform = "";
	/**
	 * method 分享方式 音视频：share_live 短视频：svideo_share_pic
	 **/
	public String method = "";
	/**
	 * timestamp 开始直播的时间戳 1572082043
	 **/
	public String timestamp = "";
}
