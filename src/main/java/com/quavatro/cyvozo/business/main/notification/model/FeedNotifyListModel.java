/*
 * Server reply listing feeds with notifications; getData returns the stored list itself, not a
 * copy.
 */
package com.quavatro.cyvozo.business.main.notification.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * The feeds that have notifications.
 */
public class FeedNotifyListModel extends BaseModel {
    private List<FeedDataModel> data;

    public List<FeedDataModel> getData() {
        return data;
    }
}
