/*
 * Implements ConversionModel by building HTTP requests and routing their outcomes to the caller's
 * listener. The two point conversions build a param entity and pass it to HttpRequester with a
 * typed ObjectResponse and a ResponseCallback. They then only start the returned Observable, and
 * success or failure arrives through that callback. The list, purchase and cash-account calls take
 * Observables from ConversionNetFacade, move delivery to the Android main thread, and subscribe a
 * handler. That handler maps each response onto HttpCallback.onResult with 0 on success, the
 * server's error code when it is positive, and -1 otherwise. The custom conversion signs its own
 * request, while the purchases take nonce, timestamp and secret from the caller.
 */
package com.quavatro.cyvozo.business.commercial.gain.model.conversion;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.commercial.gain.entity.CashAccountModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointListModel;
import com.quavatro.cyvozo.business.commercial.gain.model.manager.ConversionNetFacade;
import com.quavatro.cyvozo.business.user.entity.PointToGoldModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.mechanism.http.HttpCallback;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.ResponseCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ConversionModelImpl implements ConversionModel {
    private static final String TAG = ConversionModelImpl.class.getSimpleName();
    public ConversionModelImpl() {
    }

    @Override
    public void convertPointToGold(long pointNum, final PointToGoldListener iPointToGoldListener) {
        // Delegates to requestPointToGold, which sends only the point count, with no nonce or
        // signature.
        this.requestPointToGold(pointNum, iPointToGoldListener);
    }

    @Override
    public void convertCustomPoint(long pointCustom, final PointToGoldCustomListener IPointToGoldCustomListener) {
        // A fresh nonce from 0 to 9999 and a timestamp in seconds are drawn on every call, so two
        // identical conversions still produce different signatures.
        int nonce = ConversionUtils.randomNonce();
        long timestamp = ConversionUtils.currentTimeSeconds();
        // uid and session are read from UserManager at call time and go into the signature input;
        // they are not set on the param entity.
        String userId = String.valueOf(UserManager.getInstance().getUid());
        String sessionId = String.valueOf(UserManager.getInstance().getSession());
        // Signature source: points#nonce#timestamp#uid#session
        StringBuilder signatureBuilder = new StringBuilder().append(String.valueOf(pointCustom)).append("#").append(String.valueOf(nonce)).append("#").append(
                String.valueOf(timestamp)).append("#").append(String.valueOf(userId)).append("#").append(String.valueOf(sessionId));
        // The MD5 of the joined string becomes the secret, so changing the field order or the #
        // separators changes the digest; for example 500 points, nonce 42, timestamp 1000, uid 7
        // and session s give the input 500#42#1000#7#s.
        String secret = Md5Utils.md5OfBytes(signatureBuilder.toString().getBytes());
        // The empty subscribe() only starts the request; its outcome is handled in this
        // ResponseCallback.
        this.buildPointToGoldCustomRequest(pointCustom, nonce, timestamp, secret, new ResponseCallback() {

            @Override
            public void onSuccess(BaseHttpResponse inkeBaseResponse) {
                // The cast relies on the response being the ObjectResponse<BaseModel> built in
                // buildPointToGoldCustomRequest.
                this.handleResponse((ObjectResponse<BaseModel>) inkeBaseResponse);
            }

            public void handleResponse(ObjectResponse<BaseModel> inkeObjectResponse) {
                if (inkeObjectResponse != null) {
                    BaseModel inkeUserCurrencyModel = inkeObjectResponse.getData();
                    // Success needs both non-null data and dm_error equal to 0; a null response,
                    // null data or a non-zero dm_error calls neither listener method.
                    if (inkeUserCurrencyModel != null && inkeUserCurrencyModel.dm_error == 0) {
                        IPointToGoldCustomListener.onSuccess();
                    }
                }
            }

            @Override
            public void onFail(int i, String error) {
                // A failure with a null or empty message is not passed on, so the listener hears
                // nothing in that case.
                if (!TextUtils.isEmpty(error)) {
                    IPointToGoldCustomListener.onFail(error);
                }
            }

        }).subscribe();
    }

    @Override
    public void loadConversionPoints(HttpCallback<ConversionPointListModel> listener) {
        this.requestConversionPoints(listener);
    }

    @Override
    public void loadConversionPointsAlt(HttpCallback<ConversionPointListModel> listener) {
        this.requestConversionPointsAlt(listener);
    }

    @Override
    public void buyProduct(int product_id, int nonce, long timestamp, String secret, HttpCallback<BaseModel> listener) {
        // Nonce, timestamp and secret come from the caller; unlike convertCustomPoint, nothing
        // here computes or checks them.
        this.requestBuyProduct(product_id, nonce, timestamp, secret, listener);
    }

    @Override
    public void buyProductAlt(int product_id, int nonce, long timestamp, String secret, HttpCallback<BaseModel> listener) {
        this.requestBuyProductAlt(product_id, nonce, timestamp, secret, listener);
    }

    @Override
    public void loadCashAccount(HttpCallback<CashAccountModel> listener) {
        this.requestCashAccount(listener);
    }

    /**
     * 兑换金币的请求入口.
     * @param pointNum 可兑换的金币对应的点数值
     * @param iPointToGoldListener 回调
     */
    private void requestPointToGold(final long pointNum, final PointToGoldListener iPointToGoldListener) {
        // Works like the custom conversion's request but sends only point_custom through
        // HttpRequester.request and reports the reply's gold_num on success.
        Observable<ObjectResponse<PointToGoldModel>> observable = this.buildPointToGoldRequest(pointNum,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(BaseHttpResponse inkeBaseResponse) {
                        this.handleResponse((ObjectResponse<PointToGoldModel>) inkeBaseResponse);
                    }

                    public void handleResponse(final ObjectResponse<PointToGoldModel> inkeObjectResponse) {
                        if (inkeObjectResponse != null) {
                            PointToGoldModel inkeUserCurrencyModel = inkeObjectResponse.getData();
                            if (inkeUserCurrencyModel != null && inkeUserCurrencyModel.dm_error == 0) {
                                // As in the custom conversion, success requires non-null data with
                                // dm_error of 0; otherwise no callback is made.
                                iPointToGoldListener.onSuccess(inkeUserCurrencyModel.gold_num);
                            }
                        }
                    }

            @Override
            public void onFail(int i, String error) {
                // Empty or null error messages are dropped here too, without a callback.
                if (!TextUtils.isEmpty(error)) {
                    iPointToGoldListener.onFail(error);
                }
            }

        });
        // Subscribing starts the request; results reach the listener only through the
        // ResponseCallback above.
        observable.subscribe();
    }

    private void requestConversionPoints(HttpCallback<ConversionPointListModel> listener) {
        // observeOn moves onNext, onError and onCompleted to the Android main thread, so the
        // HttpCallback runs there.
        ConversionNetFacade.getConversionPointList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConversionResultHandler(listener));
    }

    private void requestConversionPointsAlt(HttpCallback<ConversionPointListModel> listener) {
        // Same path as requestConversionPoints with getCashConversionList as the source; both
        // loads share ConversionResultHandler.
        ConversionNetFacade.getCashConversionList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConversionResultHandler(listener));
    }

    private void requestBuyProduct(int product_id, int nonce, long timestamp, String secret, HttpCallback<BaseModel> listener) {
        // Both purchase variants share BuyConversionPropResultHandler and differ only in the
        // facade call.
        ConversionNetFacade.exchangeConversionProp(product_id, nonce, timestamp, secret)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BuyConversionPropResultHandler(listener));
    }

    private void requestBuyProductAlt(int product_id, int nonce, long timestamp, String secret, HttpCallback<BaseModel> listener) {
        ConversionNetFacade.exchangeHongbaoProp(product_id, nonce, timestamp, secret)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BuyConversionPropResultHandler(listener));
    }

    private void requestCashAccount(HttpCallback<CashAccountModel> listener) {
        // The filter drops null, unsuccessful or data-less responses before they reach the
        // handler, which then sees only onCompleted and reports that as a failure.
        ConversionNetFacade.getCashAccount()
                .filter(new CashAccountFilter())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CashAccountResultHandler(listener));
    }

    private Observable<ObjectResponse<PointToGoldModel>> buildPointToGoldRequest(long pointNum, ResponseCallback httpCallback) {
        PointToGoldParam inkeDefaultParam = new PointToGoldParam();
        inkeDefaultParam.point_custom = pointNum;
        // Created with PointToGoldModel.class, the type getData returns inside the callback.
        ObjectResponse<PointToGoldModel> inkeDefaultResponse = new ObjectResponse<PointToGoldModel>(PointToGoldModel.class);
        return HttpRequester.request(inkeDefaultParam, inkeDefaultResponse, httpCallback, (byte) 0);
    }

    private Observable<ObjectResponse<BaseModel>> buildPointToGoldCustomRequest
            (long pointNum, int nonce, long timestamp, String secret, ResponseCallback httpCallback) {
        PointToGoldCustomParam inkeDefaultParam = new PointToGoldCustomParam();
        inkeDefaultParam.point_custom = pointNum;
        inkeDefaultParam.nonce = nonce;
        inkeDefaultParam.timestamp = timestamp;
        inkeDefaultParam.secret = secret;
        ObjectResponse<BaseModel> inkeDefaultResponse = new ObjectResponse<BaseModel>(BaseModel.class);
        // Uses requestCustom rather than request, unlike the plain point conversion.
        return HttpRequester.requestCustom(inkeDefaultParam, inkeDefaultResponse, httpCallback, (byte) 0);
    }

    /**
     * The annotation ties this param to the CONVERSION_POINT2GOLD URL key through
     * InkeDefaultURLBuilder with defaultParams enabled; point_custom holds the points to convert.
     */
    @RequestAnnotations.ApiEndpoint(urlBuilder = InkeDefaultURLBuilder.class, urlKey = "CONVERSION_POINT2GOLD", defaultParams = true)
    private static class PointToGoldParam extends ParamEntity {
        long point_custom;
    }

    /**
     * Same setup under the CONVERSION_PROP_CUSTOM key, carrying the signed fields computed in
     * convertCustomPoint.
     */
    @RequestAnnotations.ApiEndpoint(urlBuilder = InkeDefaultURLBuilder.class, urlKey = "CONVERSION_PROP_CUSTOM", defaultParams = true)
    private static class PointToGoldCustomParam extends ParamEntity {
        long point_custom;
        int nonce;
        long timestamp;
        String secret;
    }

    /**
     * Callback for convertPointToGold; onSuccess receives the gold_num from the reply.
     */
    public interface PointToGoldListener {
        public void onSuccess(int exchange_gold_num);
        public void onFail(String error_msg);
    }

    /**
     * Callback for convertCustomPoint; success carries no value.
     */
    public interface PointToGoldCustomListener {
        public void onSuccess();
        public void onFail(String error_msg);
    }

    /**
     * Maps purchase responses onto HttpCallback result codes; with a null listener every event is
     * a no-op.
     */
    private static class BuyConversionPropResultHandler extends Subscriber<ObjectResponse<BaseModel>> {
        private HttpCallback<BaseModel> listener;
        
        public BuyConversionPropResultHandler(HttpCallback<BaseModel> listener) {
            this.listener = listener;
        }
        @Override
        public void onCompleted() {
        }
        @Override
        public void onError(Throwable e) {
            // Any stream error is reported as null data with code -1.
            if (listener != null) {
                listener.onResult(null, -1);
            }
        }
        @Override
        public void onNext(ObjectResponse<BaseModel> response) {
            handleResponse(response);
        }
        /**
         * There are three outcomes. isSuccess gives the data with code 0. A positive error code
         * gives a new BaseModel filled with that code and message, so 4001 yields onResult(model
         * with dm_error 4001, 4001). A null response or a non-positive code falls through to null
         * with -1.
         */
        public void handleResponse(ObjectResponse<BaseModel> response) {
            if (listener != null) {
                if (response!=null) {
                    if (response.isSuccess()) {
                        listener.onResult(response.getData(), 0);
                        // Each return keeps the trailing -1 call from firing a second callback.
                        return;
                    } else if (response.getErrorCode()>0) {
                            BaseModel data = new BaseModel();
                            data.dm_error = response.getErrorCode();
                            data.error_msg = response.getErrorMessage();
                            listener.onResult(data, response.getErrorCode());
                            return;
                    }
                }
                listener.onResult(null, -1);
            }
        }
    }

    /**
     * Same mapping as BuyConversionPropResultHandler, for ConversionPointListModel, shared by both
     * list loads.
     */
    private static class ConversionResultHandler extends Subscriber<ObjectResponse<ConversionPointListModel>> {
        private HttpCallback<ConversionPointListModel> listener;

        public ConversionResultHandler(HttpCallback<ConversionPointListModel> listener) {
            this.listener = listener;
        }
        @Override
        public void onCompleted() {
        }
        @Override
        public void onError(Throwable e) {
            if (listener != null) {
                listener.onResult(null, -1);
            }
        }
        @Override
        public void onNext(ObjectResponse<ConversionPointListModel> response) {
            handleResponse(response);
        }
        public void handleResponse(ObjectResponse<ConversionPointListModel> response) {
            if (listener != null) {
                if (response!=null) {
                    if (response.isSuccess()) {
                        listener.onResult(response.getData(), 0);
                        return;
                    } else
                        if (response.getErrorCode()>0) {
                            // The error model is built fresh, so all fields other than dm_error
                            // and error_msg keep their defaults.
                            ConversionPointListModel data = new ConversionPointListModel();
                            data.dm_error = response.getErrorCode();
                            data.error_msg = response.getErrorMessage();
                            listener.onResult(data, response.getErrorCode());
                            return;
                        }
                }
                listener.onResult(null, -1);
            }
        }
    }

    /**
     * Returns false for a null response, a false success flag or missing data, which removes that
     * item from the stream.
     */
    private static class CashAccountFilter implements Func1<ObjectResponse<CashAccountModel>, Boolean> {
        @Override
        public Boolean call(ObjectResponse<CashAccountModel> response) {
            return response != null && response.success && response.getData() != null;
        }
    }

    private static class CashAccountResultHandler extends Subscriber<ObjectResponse<CashAccountModel>> {
        private HttpCallback<CashAccountModel> listener;
        /**
         * Records whether onNext ran, so onCompleted can tell a filtered-out response from a
         * delivered one.
         */
        private boolean delivered;

        public CashAccountResultHandler(HttpCallback<CashAccountModel> listener) {
            this.listener = listener;
        }
        @Override
        public void onCompleted() {
            // When the filter dropped the only response, completion is the only signal left, so it
            // is reported as null with -1; after a delivery it does nothing.
            if (!delivered && listener != null) {
                listener.onResult(null, -1);
            }
        }
        @Override
        public void onError(Throwable e) {
            if (listener != null) {
                listener.onResult(null, -1);
            }
        }
        @Override
        public void onNext(ObjectResponse<CashAccountModel> response) {
            // Set before handling, so the later onCompleted stays silent.
            delivered = true;
            handleResponse(response);
        }
        public void handleResponse(ObjectResponse<CashAccountModel> response) {
            // The filter ensures data is non-null here, so success is reported with code 0 without
            // further checks.
            listener.onResult(response.getData(), 0);
        }
    }
}
