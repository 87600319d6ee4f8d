/*
 * Holds two integer settings, label_stay_time and user_stay_time, on top of what BaseModel
 * carries; each is read and written through a plain getter and setter and stays zero until set.
 */
package com.quavatro.cyvozo.user.label.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LabelConfigModel extends BaseModel {
    private int label_stay_time;
    private int user_stay_time;

    public int getUser_stay_time() {
        return user_stay_time;
    }

    public void setUser_stay_time(int user_stay_time) {
        this.user_stay_time = user_stay_time;
    }

    public int getLabel_stay_time() {
        return label_stay_time;
    }

    public void setLabel_stay_time(int label_stay_time) {
        this.label_stay_time = label_stay_time;
    }
}
