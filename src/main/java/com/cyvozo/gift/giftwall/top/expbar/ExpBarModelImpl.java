/*
 * Requests experience-bar data through GiftWallExpBarNetManager and reduces each outcome to a
 * single callback. An error, a failed response or missing data gives null with -1; otherwise the
 * data and a known result code are delivered. The class also stores the last ExpModel and the
 * chosen gift exp as plain fields, which the presenter reads back for later updates.
 */
package com.cyvozo.gift.giftwall.top.expbar;

import com.cyvozo.gift.floating.packet.ResultCallback;
import com.quavatro.cyvozo.network.http.ResponseCodes;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ExpBarModelImpl implements ExpBarContract.ExpBarModel {

    private ExpModel expModel;

    private int totalExp;


    @Override
    public void fetchExpBar(final ResultCallback<ExpModel> listener, String giftWallType) {

        GiftWallExpBarNetManager.getInstance().fetchExpBar(giftWallType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ObjectResponse<ExpModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // Network or parsing errors are reported the same way as an
                            // unsuccessful response: null with -1.
                            listener.onResult(null, -1);
                        }
                    }

                    @Override
                    public void onNext(ObjectResponse<ExpModel> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(ObjectResponse<ExpModel> response) {
                        if (listener != null) {
                            // With a null listener the result is dropped. A non-success response
                            // and a success with no data both yield null and -1.
                            if (!response.isSuccess() || response.getData() == null) {
                                listener.onResult(null, -1);
                            } else {
                                // The raw error code is mapped through ResponseCodes.toKnownCode
                                // before it is handed on.
                                listener.onResult(response.getData(), ResponseCodes.toKnownCode(response.getErrorCode()));
                            }
                        }
                    }
                });
    }

    @Override
    public void setExpModel(ExpModel expModel) {
        this.expModel = expModel;
    }

    @Override
    public ExpModel getExpModel() {
        return expModel;
    }

    @Override
    public void setTotalExp(int exp) {
        this.totalExp = exp;
    }

    @Override
    public int getTotalExp() {
        return totalExp;
    }


}
