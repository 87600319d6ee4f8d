/*
 * Data object for one room-entry notification: the room id, the sender, the text and the resource
 * ids that EnterRoomEffectsView uses to pick and caption an SVGA animation.
 */
package com.cyvozo.gift.delegate.event;

import android.graphics.Bitmap;

import com.cyvozo.gift.enterroom.EnterRoomItem;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

/**
 * 进房间消息
 */
public class EnterEvent {
    public String liveId;
    public int msgType;
    public UserModel enterUser;//消息发送者
    public int enterUid;//消息的透传UID
    public String content;//消息的文本内容
    public int commonResId;
    public Bitmap bitmap;
    /**
     * Key passed to EnterRoomResManager.getFile to find the SVGA file to play.
     */
    public int svgaCommonResId;
    /**
     * Defaults to true, but the constructor always overwrites it; EnterRoomEffectsView skips
     * events where it is false.
     */
    public boolean isSvga = true;

    //自定义入场动画
    public ArrayList<EnterRoomItem> enterRoomItems;


    public EnterEvent(String liveId, int msgT, UserModel enterUser, int iEnterUid,
                      String content, int commonResId, int svgaCommonResId,boolean isSvga) {
        this.liveId = liveId;
        msgType = msgT;
        this.enterUser = enterUser;
        enterUid = iEnterUid;
        this.content = content;
        this.commonResId = commonResId;
        this.svgaCommonResId = svgaCommonResId;
        this.isSvga = isSvga;
    }
}
