package com.quavatro.cyvozo.business.main.notification.dao;

import com.quavatro.cyvozo.business.main.notification.model.DynamicNotifyDaoModel;

import java.util.List;

/**
 * Storage for feed notification rows addressed by their text id.
 */
public interface NotifyDao {
    void updateReadCount(String id, int read_count);
    List<DynamicNotifyDaoModel> queryList(int limit);
    void deleteById(String id);

    /** Stores the row, replacing a stored row with the same id. */
    void save(DynamicNotifyDaoModel model);

    /** Notifications not yet read, over every stored row. */
    int getUnreadCount();

    /** The text of the most recently updated row, or null when there is none. */
    String getLatestText();

    /** The update time of the most recently updated row, 0 when there is none. */
    long getLatestUpdateTime();

}
