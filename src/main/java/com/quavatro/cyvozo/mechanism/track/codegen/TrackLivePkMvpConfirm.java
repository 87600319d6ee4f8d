package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * pk邀请卡片按钮事件
 **/
@Track(type = LogType.Click, eventId = "live_pk_mvp_confirm", realTime = false)
public class TrackLivePkMvpConfirm implements ProguardKeep {
    /**
     * type 关注列表，热门，附近，反馈弹窗  ；10 （pk关注列表邀请）；20（pk关注列表邀请确认）；30（pk热门列表邀请）；40（pk热门列表邀请确认）；50（pk附近列表邀请）；60（pk附近列表邀请确认）；70（pk反馈弹窗忽略）；80（pk反馈弹窗邀请）
     **/
    public String type = "";
}
