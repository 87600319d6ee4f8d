/*
 * Callback contract through which link-mic events reach a handler, one method per event: socket
 * messages (invite, queue count, mute, confirm, slot change start and end), keep-alive, cut,
 * invite confirm and refuse, linked guest updates and audio score events. Several come in pairs
 * that share a message type: onMute and onMuteApplied take a MuteMessage, onStartMicChange and
 * onStartMicChangeDone a StartMicChangeMessage, and onMultiCut and onMultiCutDone a MultiCutEvent.
 * The interface holds no state and sets no call order.
 */
package com.quavatro.cyvozo.business.room.multilives;

import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.room.link.msg.ConfirmMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.EndMicChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyUserNumChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteMessage;
import com.quavatro.cyvozo.business.room.link.msg.SioMessage;
import com.quavatro.cyvozo.business.room.link.msg.StartMicChangeMessage;
import com.quavatro.cyvozo.business.room.multilives.entity.KeepAliveEvent;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiCutEvent;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkInviteConfirmEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkRefuseEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkedGuestsUpdateEvent;

public interface MultiLinkEventListener {

    /**
     * 处理SIO协议返回的连麦消息
     */
    void onSioMessage(SioMessage msg);

    /**
     * Receives an invitation as an InviteMicMessage, a type of its own rather than the generic
     * SioMessage.
     */
    void onInviteMic(InviteMicMessage smsg);

    /**
     * 接收更新麦位排队人数
     */
    void onLinkApplyUserNumChange(LinkApplyUserNumChangeMessage uidMsg);

    /**
     * 观众收到主播操作静音协议
     */
    void onMute(MuteMessage smsg);

    /**
     * 接送确认信息
     */
    void onConfirmMic(ConfirmMicMessage smsg);

    /**
     * 开始連麥更換麥位
     */
    void onStartMicChange(StartMicChangeMessage smsg);


    /**
     * 连麦更换麦位完成
     */
    void onEndMicChange(EndMicChangeMessage smsg);

    /**
     * 客户端保活，定时消息
     */
    void onKeepAlive(KeepAliveEvent event);

    /**
     * 剪断连麦协议
     */
    void onMultiCut(MultiCutEvent event);

    /**
     * 创建者收到联合连线确认协议
     */
    void onLinkInviteConfirm(MultiLinkInviteConfirmEntity message);

    /**
     * 响应邀请者的拒绝连接
     */
    void onLinkRefuse(MultiLinkRefuseEntity event);

    /**
     * 连线中用户更新
     */
    void onLinkedGuestsUpdate(MultiLinkedGuestsUpdateEvent event);

    /**
     * 连麦中，请求被静音返回的消息
     */
    void onMuteApplied(MuteMessage smsg);

    /**
     * 发起者收到协议, 观众开始连麦更换麦位的改变
     */
    void onStartMicChangeDone(StartMicChangeMessage smsg);

    /**
     * Second handler for a MultiCutEvent, paired with onMultiCut the way onStartMicChangeDone
     * pairs with onStartMicChange.
     */
    void onMultiCutDone(MultiCutEvent event);

    /**
     * 接收心动值
     */
    void onAudiosScore(MakeFriendAudiosScoreEvent event);
}
