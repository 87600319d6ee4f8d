package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 进入“（对方）”个人页事件
 **/
@Track(type = LogType.Visit, eventId = "user_profile", realTime = false)
public class TrackUserProfile implements ProguardKeep {
    /**
     * obj_uid 关注对象的id,比如：1050134893
     **/
    public String obj_uid = "";
    /**
     * enter 进入来源 webviewUC  首页个人页面， sidebar 进入个人中心 ，uc 进入个人页面 ， approve申请开播 ，
     * focus 关注进入个人页面 ，live_view 点击音视频用户头像 ， at 用户@一个用户进入个人页面 ， jump 点击进入个人页面 ，
     * likedMe 在我被点赞的里面 ， likeMe 点击消息"点赞我的"进入个人页面 ， advisor 私信列表顶部入口点击进入个人页面 ，
     * chat_window 个人页面-个人入口 ， audio_profile 音频个人页个人信息入口 ， post_profile 点击时刻 ，
     * active_* tab页active_* ， feed_head feed头像 ， feed feed
     **/
    public String enter = "";
}
