/*
 * The response data of IGameBubbleModel.beat, read into public fields; reward_gifts holds gift ids
 * as integers.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * 敲气泡的结果：账单号、得到的礼物 id、用掉和剩下的锤子
 */
public class GameBubbleBeat extends BaseModel {
    public String bill_id;
    public List<Integer> reward_gifts;
    public int used;
    public int hammers;
}
