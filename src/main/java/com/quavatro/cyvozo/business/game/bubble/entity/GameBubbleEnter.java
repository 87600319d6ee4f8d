package com.quavatro.cyvozo.business.game.bubble.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 气泡游戏：能否进入游戏，dm_error 为 0 时可以
 */
public class GameBubbleEnter extends BaseModel {
}
