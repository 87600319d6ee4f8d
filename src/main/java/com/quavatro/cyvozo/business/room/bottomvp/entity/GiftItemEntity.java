/*
 * One gift entry. GiftQueuePresenter stacks these, and GiftListAdapter binds each one to a row
 * that shows the sender name, gift name and seq, using resId to find and cache the gift icon.
 */
package com.quavatro.cyvozo.business.room.bottomvp.entity;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

public class GiftItemEntity {
    private int seq;
    private UserModel userModel;
    private String giftName;
    private int resId;
    private String senderName;

    /**
     * The parameter order differs from the field order: gift name, resource id, sender name, seq,
     * user.
     */
    public GiftItemEntity(String giftName, int res_id, String senderName, int seq, UserModel userModel) {
        this.giftName = giftName;
        this.resId = res_id;
        this.senderName = senderName;
        this.seq = seq;
        this.userModel = userModel;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getResId() {
        return resId;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getSeq() {
        return seq;
    }

    public UserModel getUserModel() {
        return userModel;
    }
}
