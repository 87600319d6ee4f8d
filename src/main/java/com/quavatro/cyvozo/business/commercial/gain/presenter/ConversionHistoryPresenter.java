/*
 * Fetches two kinds of history through a ConversionHistoryModelImpl and reports to a
 * ConversionHistoryCallback. Both requests share onLoadStart and getConversionHistoryFail. A view
 * that runs both at once cannot tell from those calls which request started or failed.
 */
package com.quavatro.cyvozo.business.commercial.gain.presenter;

import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionHistoryListModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.PointToCoinHistoryListModel;
import com.quavatro.cyvozo.business.commercial.gain.model.ConversionHistoryModel;
import com.quavatro.cyvozo.business.commercial.gain.model.ConversionHistoryModelImpl;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.ConversionHistoryCallback;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public class ConversionHistoryPresenter {
    private ConversionHistoryCallback view;
    private ConversionHistoryModel model;

    public ConversionHistoryPresenter(ConversionHistoryCallback view2) {
        this.view = view2;
        this.model = new ConversionHistoryModelImpl();
    }

    /**
     * start and count go to the model unchanged. This presenter keeps no page position, so the
     * caller must track the next offset.
     */
    public void loadConversionHistory(int start, int count) {
        this.model.getConversionHistory(start, count, new HttpCallback<ConversionHistoryListModel>() {
            @Override
            public void onResult(ConversionHistoryListModel conversionHistoryListModel, int errorCode) {
                // Only -1 is treated as failure. Any other code passes the result, whatever it is,
                // to onHistoryLoaded.
                if (errorCode == -1) {
                    ConversionHistoryPresenter.this.view.getConversionHistoryFail();
                } else {
                    ConversionHistoryPresenter.this.view.onHistoryLoaded(conversionHistoryListModel);
                }
            }

            @Override
            public void onStart() {
                ConversionHistoryPresenter.this.view.onLoadStart();
            }
        });
    }

    /**
     * Takes no paging arguments, unlike loadConversionHistory, but reports through the same start
     * and failure callbacks.
     */
    public void loadPointToCoinHistory() {
        this.model.getPointToCoinHistory(new HttpCallback<PointToCoinHistoryListModel>() {
            @Override
            public void onResult(PointToCoinHistoryListModel pointToCoinHistoryListModel, int errorCode) {
                if (errorCode == -1) {
                    ConversionHistoryPresenter.this.view.getConversionHistoryFail();
                } else {
                    ConversionHistoryPresenter.this.view.onPointHistoryLoaded(pointToCoinHistoryListModel);
                }
            }

            @Override
            public void onStart() {
                ConversionHistoryPresenter.this.view.onLoadStart();
            }
        });
    }
}
