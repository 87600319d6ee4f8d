/*
 * Holds the server's answer to taking an ad task's reward: a status code plus the gold taken,
 * nested in DataBean. LiveAdsDialog hands it to RewardDetailView for the TAG_DETAIL_REWORD step.
 */
package com.quavatro.cyvozo.business.room.adsvideo.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The answer to taking the reward of an ad task.
 */
public class GetRedEntity extends BaseModel {

    private int status;
    /**
     * Null until set, so callers reading getData().getGold() check it first.
     */
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The gold taken.
     */
    public static class DataBean {

        private int gold;

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }
    }
}
