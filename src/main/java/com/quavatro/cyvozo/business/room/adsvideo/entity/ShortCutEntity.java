package com.quavatro.cyvozo.business.room.adsvideo.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The answer to sending the screenshot of an ad.
 */
public class ShortCutEntity extends BaseModel {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
