/*
 * Drives points conversion through one ConversionModelImpl and reports to a
 * ConversionListCallback. It loads lists and the cash account, runs two purchase paths, and
 * converts points. Point-to-gold requests are delayed: startPointTask schedules a PointSyncTask
 * 250 ms later, and only one can be pending at a time. pointTask is not cleared after the task
 * fires, so a later startPointTask does nothing until stopPointTask or restartPointTask clears it.
 * convertPoints performs the custom conversion directly, with conversionListener.
 */
package com.quavatro.cyvozo.business.commercial.gain.presenter;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.concurrent.task.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.task.DelayedTaskRunner;
import com.quavatro.cyvozo.business.commercial.gain.entity.CashAccountModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointListModel;
import com.quavatro.cyvozo.business.commercial.gain.model.conversion.ConversionModel;
import com.quavatro.cyvozo.business.commercial.gain.model.conversion.ConversionModelImpl;
import com.quavatro.cyvozo.business.commercial.gain.ui.view.ConversionListCallback;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;

public class ConversionPresenter {
    private static final String TAG = ConversionPresenter.class.getSimpleName();
    /**
     * Non-null from scheduling until stopPointTask. The presence check in startPointTask depends
     * on it, and running the task does not reset it.
     */
    private DelayedTaskRunner pointTask;
    /**
     * Main-looper handler that PointSyncTask uses so convertPointToGold is always invoked on the
     * main thread, whatever thread DelayedTaskRunner runs the task on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConversionModel conversionModel = new ConversionModelImpl();
    private ConversionListCallback view;

    /**
     * Receives convertPointToGold outcomes: a gold count goes to onConversionCount, and error text
     * goes to onErrorMessage.
     */
    ConversionModelImpl.PointToGoldListener pointListener = new ConversionModelImpl.PointToGoldListener() {
        @Override
        public void onSuccess(int goldNum) {
            ConversionPresenter.this.view.onConversionCount(goldNum);
        }

        @Override
        public void onFail(String errorMsg) {
            ConversionPresenter.this.view.onErrorMessage(errorMsg);
        }
    };
    /**
     * Used by convertPoints. Success only hides loading, and failure surfaces as a toast message
     * rather than through onErrorMessage.
     */
    ConversionModelImpl.PointToGoldCustomListener conversionListener = new ConversionModelImpl.PointToGoldCustomListener() {
        @Override
        public void onSuccess() {
            ConversionPresenter.this.view.hideLoading();
        }

        @Override
        public void onFail(String errorMsg) {
            ConversionPresenter.this.view.onToastMessage(errorMsg);
        }
    };

    public ConversionPresenter(ConversionListCallback IConversionView) {
        this.view = IConversionView;
    }

    public void loadConversionList() {
        conversionModel.loadConversionPoints(new HttpCallback<ConversionPointListModel>() {
            @Override
            public void onResult(ConversionPointListModel conversionPoints, int errorCode) {
                // -1 ends with getConversionListFail. Any other code passes the result to
                // onConversionListLoaded.
                if (errorCode == -1) {
                    ConversionPresenter.this.view.getConversionListFail();
                    return;
                }
                ConversionPresenter.this.view.onConversionListLoaded(conversionPoints);
            }

            @Override
            public void onStart() {
                ConversionPresenter.this.view.getConversionListStart();
            }
        });
    }

    public void loadCashAccount() {
        conversionModel.loadCashAccount(new HttpCallback<CashAccountModel>() {
            @Override
            public void onResult(CashAccountModel model, int errorCode) {
                // There is no error check here. The view receives whatever model arrives, whatever
                // errorCode is, so onCashAccountLoaded must cope with a failed result.
                ConversionPresenter.this.view.onCashAccountLoaded(model);
            }

            @Override
            public void onStart() {
            }
        });
    }

    public void loadConversionRecords() {
        // Uses the same callbacks as loadConversionList, so the view cannot tell from them which
        // of the two lists arrived.
        conversionModel.loadConversionPointsAlt(new HttpCallback<ConversionPointListModel>() {
            @Override
            public void onResult(ConversionPointListModel conversionPoints, int errorCode) {
                if (errorCode == -1) {
                    ConversionPresenter.this.view.getConversionListFail();
                    return;
                }
                ConversionPresenter.this.view.onConversionListLoaded(conversionPoints);
            }

            @Override
            public void onStart() {
                ConversionPresenter.this.view.getConversionListStart();
            }
        });
    }

    public void exchangeProp(int product_id, int nonce, long timestamp, String secret) {
        conversionModel.buyProduct(product_id, nonce, timestamp, secret, new HttpCallback<BaseModel>() {
            @Override
            public void onResult(BaseModel baseModel, int errorCode) {
                if (errorCode == -1) {
                    ConversionPresenter.this.view.getConversionPropFail();
                    return;
                }
                ConversionPresenter.this.view.onConversionPropLoaded(baseModel);
            }

            @Override
            public void onStart() {
                ConversionPresenter.this.view.getConversionPropStart();
            }
        });
    }

    /**
     * Shares exchangeProp's start and failure callbacks. Only success differs: it goes to
     * onConversionSubmitted instead of onConversionPropLoaded.
     */
    public void exchangeCoinProp(int product_id, int nonce, long timestamp, String secret) {
        conversionModel.buyProductAlt(product_id, nonce, timestamp, secret, new HttpCallback<BaseModel>() {
            @Override
            public void onResult(BaseModel baseModel, int errorCode) {
                if (errorCode == -1) {
                    ConversionPresenter.this.view.getConversionPropFail();
                    return;
                }
                ConversionPresenter.this.view.onConversionSubmitted(baseModel);
            }

            @Override
            public void onStart() {
                ConversionPresenter.this.view.getConversionPropStart();
            }
        });
    }

    // Schedules a point-to-gold conversion after 250 ms unless one is already pending
    public void startPointTask(long points) {
        // The null check is the only guard. For example, startPointTask(10) followed by
        // startPointTask(20) within 250 ms keeps 10 and drops 20.
        if (this.pointTask == null) {
            this.pointTask = new DelayedTaskRunner();
            this.pointTask.schedule(new PointSyncTask(points), 250L);
        }
    }

    public void stopPointTask() {
        if (this.pointTask != null) {
            // Cancelling before nulling stops a pending PointSyncTask from firing. Nulling lets
            // the next startPointTask schedule again.
            this.pointTask.cancel();
            this.pointTask = null;
        }
    }

    /**
     * Stopping first clears pointTask, so the new point count is always scheduled and replaces any
     * pending one.
     */
    public void restartPointTask(long points) {
        stopPointTask();
        startPointTask(points);
    }

    public void convertPoints(long points) {
        // Zero or negative points are ignored with no callback to the view.
        if (points > 0) {
            conversionModel.convertCustomPoint(points, this.conversionListener);
        }
    }

    /**
     * Holds the point count captured when it was scheduled and sends exactly that value when it
     * runs.
     */
    private class PointSyncTask extends DelayedRunnable {
        private long point;

        public PointSyncTask(long p) {
            this.point = p;
        }

        @Override
        public void run() {
            ConversionPresenter.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ConversionPresenter.this.conversionModel.convertPointToGold(PointSyncTask.this.point, ConversionPresenter.this.pointListener);
                }
            });
        }
    }
}
