/*
 * Sends the two red packet requests through FloatingRepository and adapts each RxJava response to
 * a ResultCallback. Both streams deliver on the Android main thread, so the callback may touch
 * views directly. A response that reports success and carries data is passed on, with its error
 * code mapped by ResponseCodes.toKnownCode. A failed response, empty data or a stream error all
 * yield null with -1, and completion does nothing.
 */
package com.cyvozo.gift.floating.packet.model;

import com.cyvozo.gift.floating.FloatingRepository;
import com.cyvozo.gift.floating.packet.ResultCallback;
import com.quavatro.cyvozo.network.http.ResponseCodes;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RedPacketNetModel implements RedPacketModel {

    @Override
    public void agreeRedPacket(String liveid, String tid, int agree, final ResultCallback<AdRedPacketResultModel> listener) {
        FloatingRepository.getInstance().respondAdRedPacket(liveid, tid, agree)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stream errors collapse to the same null, -1 result as a refused
                        // response, so callers cannot tell the two apart.
                        listener.onResult(null, -1);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((ObjectResponse<AdRedPacketResultModel>) o);
                    }

                    public void handleResponse(ObjectResponse<AdRedPacketResultModel> rsp) {
                        if (rsp.isSuccess() && rsp.getData() != null){
                            listener.onResult(rsp.getData(), ResponseCodes.toKnownCode(rsp.getErrorCode()));
                        } else {
                            listener.onResult(null, -1);
                        }
                    }
                });
    }

    @Override
    public void getRedPacket(String liveid, String tid, final ResultCallback<AdRedPacketResultModel> listener) {
        FloatingRepository.getInstance().fetchAdRedPacket(liveid, tid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onResult(null, -1);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((ObjectResponse<AdRedPacketResultModel>) o);
                    }

                    public void handleResponse(ObjectResponse<AdRedPacketResultModel> rsp) {
                        if (rsp.isSuccess() && rsp.getData() != null) {
                            listener.onResult(rsp.getData(), ResponseCodes.toKnownCode(rsp.getErrorCode()));
                        } else {
                            listener.onResult(null, -1);
                        }
                    }
                });
    }
}
