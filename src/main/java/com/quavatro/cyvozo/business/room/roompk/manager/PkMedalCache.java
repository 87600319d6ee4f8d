/*
 * Keeps one shared map from user id to PK medal entity: addMedals fills it, getMedals reads
 * entries back for given ids, and reset empties it. A later entity for the same uid replaces the
 * earlier one.
 */
package com.quavatro.cyvozo.business.room.roompk.manager;

import com.quavatro.cyvozo.business.room.roompk.entity.PKRankingMedalEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * PK勋章缓存
 */

public class PkMedalCache {

    private static PkMedalCache instance = new PkMedalCache();

    public static PkMedalCache getInstance() {
        return instance;
    }

    private LinkedHashMap<Integer, PKRankingMedalEntity> medalMap = new LinkedHashMap<>();

    /**
     * Cleared by reset, unlike roundIndex below, which keeps its value across resets.
     */
    public int medalCount = 0; // 重置缓存时清零

    public int roundIndex = 0; // 重置缓存时不清零

    /**
     * 添加用户勋章信息
     */
    public void addMedals(List<PKRankingMedalEntity> medals) {

        // A null list is ignored; a null element would throw on getUid.
        if (medals == null) return;

        for (int i = 0; i < medals.size(); i++) {
            medalMap.put(medals.get(i).getUid(), medals.get(i));
        }
    }

    /**
     * 获取用户勋章信息
     */
    public List<PKRankingMedalEntity> getMedals(int... live_uids) {

        List<PKRankingMedalEntity> list = new ArrayList<PKRankingMedalEntity>();

        // The result follows the order of the ids passed in. Ids with no cached entity are
        // skipped, so the list may be shorter than the input, or empty.
        for (int uid : live_uids) {
            if (medalMap.containsKey(uid)) {
                list.add(medalMap.get(uid));
            }
        }

        return list;
    }

    /**
     * 重置缓存
     */
    public void reset() {
        medalCount = 0;
        medalMap.clear();
    }

}
