/*
 * The response data of IGameBubbleModel.getHammerInfo, with a single hammer count.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 我的锤子数量
 */
public class GameBubbleHammer extends BaseModel {
    public int hammers;
}
