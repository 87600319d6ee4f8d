/*
 * Abstraction for fetching one page of the acco list and reporting it through an HttpCallback.
 */
package com.quavatro.cyvozo.business.room.acco.model;

import com.quavatro.cyvozo.entity.acco.AccoListModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public interface AccoDataSource {
    void loadAccoList(int type, String pgKey, int pageSize, HttpCallback<AccoListModel> dataLoadedListener);
}
