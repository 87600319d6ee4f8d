package com.quavatro.cyvozo.business.main.notification.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * The notification switches: each has an id (10001 comments, 10002 likes ...) and a value, 1 on
 * and 0 off.
 */
public class FeedNotifySettingModel extends BaseModel {
    private List<SettingBean> data;

    public List<SettingBean> getData() {
        return data;
    }

    public static class SettingBean implements ProguardKeep {
        private int id;
        private int value;

        public int getId() {
            return id;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
