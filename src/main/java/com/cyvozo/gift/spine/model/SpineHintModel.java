package com.cyvozo.gift.spine.model;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * The card shown with a full-screen gift: isShow 1 shows hintContent with the sender's picture.
 */
public class SpineHintModel {
    public int isShow;
    public String hintContent;
    public UserModel senderUser;
}
