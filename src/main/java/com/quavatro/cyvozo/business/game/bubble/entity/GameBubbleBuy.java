/*
 * The response data of IGameBubbleModel.buy, read into one public field.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 购买锤子的结果：买后的锤子数量
 */
public class GameBubbleBuy extends BaseModel {
    public int hammers;
}
