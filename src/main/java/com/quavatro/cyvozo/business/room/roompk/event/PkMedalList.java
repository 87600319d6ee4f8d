/*
 * Event object that carries a list of ranking medal entities in a public field.
 */
package com.quavatro.cyvozo.business.room.roompk.event;

import com.quavatro.cyvozo.business.room.roompk.entity.PKRankingMedalEntity;

import java.util.List;

/**
 * Pk 奖牌列表
 */
public class PkMedalList {

    public List<PKRankingMedalEntity> medals;

    /**
     * Stores the given list reference without copying, so later changes to that list show through,
     * and a null stays null.
     */
    public PkMedalList(List<PKRankingMedalEntity> data) {
        this.medals = data;
    }
}
