/*
 * The response data of IGameBubbleModel.getSwitch, where each Switch pairs a switch id with an int
 * value.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 气泡游戏的用户开关
 */
public class GameBubbleSwitch extends BaseModel {
    public List<Switch> data;

    public static class Switch implements Serializable {
        public int id;
        /**
         * Read back as a plain int, while setSwitch sends it through InkeSwitch as 0 or 1.
         */
        public int value;
    }
}
