/*
 * Callback for two kinds of history, conversion and point-to-coin, with a start signal and one
 * shared failure method. WithDrawHistoryView implements it and uses onLoadStart to set its loading
 * flag.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionHistoryListModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.PointToCoinHistoryListModel;

public interface ConversionHistoryCallback {
    void onHistoryLoaded(ConversionHistoryListModel historyListModel);

    void onPointHistoryLoaded(
            PointToCoinHistoryListModel pointToCoinHistoryListModel);

    void onLoadStart();

    void getConversionHistoryFail();

}
