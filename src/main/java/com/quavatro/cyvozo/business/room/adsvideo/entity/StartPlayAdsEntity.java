package com.quavatro.cyvozo.business.room.adsvideo.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The answer to starting to play an ad task.
 */
public class StartPlayAdsEntity extends BaseModel {

    private int task_status;

    public int getTask_status() {
        return task_status;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }
}
