package com.quavatro.cyvozo.business.game.bubble.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 气泡游戏：设置开关的结果
 */
public class GameBubbleSetting extends BaseModel {
}
