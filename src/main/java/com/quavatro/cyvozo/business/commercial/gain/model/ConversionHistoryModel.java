/*
 * Declares two asynchronous history lookups, a paged conversion history and a point-to-coin
 * history, each reporting its outcome through an HttpCallback.
 */
package com.quavatro.cyvozo.business.commercial.gain.model;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionHistoryListModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.PointToCoinHistoryListModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public interface ConversionHistoryModel {
    /**
     * The start and count window is passed unchanged to the network facade by
     * ConversionHistoryModelImpl.
     */
    public void getConversionHistory(int start, int count, HttpCallback<ConversionHistoryListModel> listener);

    public void getPointToCoinHistory(final HttpCallback<PointToCoinHistoryListModel> listener);

}
