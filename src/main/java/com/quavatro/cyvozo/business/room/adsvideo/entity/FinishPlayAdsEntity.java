package com.quavatro.cyvozo.business.room.adsvideo.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The answer to an ad played out: the reward it earns.
 */
public class FinishPlayAdsEntity extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The task, its reward packet and the gold it holds.
     */
    public static class DataBean {

        private String task_id;
        private String r_id;
        private int gold;

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getR_id() {
            return r_id;
        }

        public void setR_id(String r_id) {
            this.r_id = r_id;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }
    }
}
