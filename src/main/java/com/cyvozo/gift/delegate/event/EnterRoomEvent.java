/*
 * Carries what is needed to play one room-entry effect: the entering user, the resource items, an
 * optional bitmap and caption, and resource ids for the common, animation and SVGA variants.
 * EnterRoomEffectsManager.showEvent copies most of these fields into an EnterEvent, but it does
 * not copy animId, animationType, labelEntities or svgaAnimationResId.
 */
package com.cyvozo.gift.delegate.event;

import android.graphics.Bitmap;

import com.cyvozo.gift.enterroom.EnterRoomItem;
import com.cyvozo.gift.enterroom.label.NameHolder;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

/**
 * 进房特效数据封装类
 */

public class EnterRoomEvent {
    public String liveId;
    public ArrayList<EnterRoomItem> resModels;
    public int msgType;
    public UserModel enterUser;
    public int eid;
    public Bitmap bitmap;
    public String content;
    public int commonResId;
    public int animId;
    public int animationType;
    public ArrayList<NameHolder> labelEntities;
    public int svgaCommonResId;
    public int svgaAnimationResId;
    /**
     * The constructor always overwrites this true initializer with its isSvgaResource argument.
     */
    public boolean svgaResource = true;

    public EnterRoomEvent(String liveId, ArrayList<EnterRoomItem> resModels, int msgType, UserModel enterUser, int eid, Bitmap bitmap,
            String content, int commonResId, int animId, int ct_animation_type, ArrayList<NameHolder> labelEntityArrayList, int svgaCommonResId,
            int svgaAnimationResId, boolean isSvgaResource) {
        this.liveId = liveId;
        this.msgType = msgType;
        this.enterUser = enterUser;
        this.resModels = resModels;
        this.eid = eid;
        this.bitmap = bitmap;
        this.content = content;
        this.commonResId = commonResId;
        this.animId = animId;
        this.animationType = ct_animation_type;
        this.labelEntities = labelEntityArrayList;
        this.svgaCommonResId = svgaCommonResId;
        this.svgaAnimationResId = svgaAnimationResId;
        this.svgaResource = isSvgaResource;
    }

}
