package com.quavatro.cyvozo.business.game.bubble.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The prize of a bubble-game reward that the room's public message (type 69) announces: the
 * message's "gift" object. The chat shows its name.
 */
public class RewardPubMessageModel extends BaseModel {

    public String name;
}
