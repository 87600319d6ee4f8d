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

}
