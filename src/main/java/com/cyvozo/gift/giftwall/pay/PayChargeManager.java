/*
 * Keeps one process-wide copy of the first-charge answer from the server. requestFirstCharge
 * builds the GET through buildFirstChargeRequest and subscribes firstChargeAction, which stores
 * the response model in the shared firstChargeUserModel field and, when it holds data, posts a
 * FirstChargeEvent on the default EventBus. isFirstCharge and getFirstChargeUserModel only read
 * that field, so they report false and null until a response has arrived.
 */
package com.cyvozo.gift.giftwall.pay;

import com.quavatro.cyvozo.base.utils.JsonUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;
import com.cyvozo.gift.giftwall.event.FirstChargeEvent;

import rx.Observable;
import rx.functions.Action1;

public class PayChargeManager {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile PayChargeManager instance = null;
    private FirstChargeUserModel firstChargeUserModel;

    private PayChargeManager() {
    }

    public static PayChargeManager getInstance() {
        if (instance == null) {
            synchronized (PayChargeManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new PayChargeManager();
                }
            }
        }
        return instance;
    }

    public void requestFirstCharge() {
        Observable<ObjectResponse<FirstChargeUserModel>> obs = buildFirstChargeRequest();
        obs.subscribe(firstChargeAction);
    }

    public FirstChargeUserModel getFirstChargeUserModel() {
        return firstChargeUserModel;
    }

    public boolean isFirstCharge() {
        // False for a missing model, missing data, or any is_first other than 1, such as 0 or 2.
        return firstChargeUserModel != null && firstChargeUserModel.data != null && 1 == firstChargeUserModel.data.isFirst;
    }

    /**
     * The annotation alone binds this field-less parameter class to its urlKey.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "CHARGE_GIFT_WALL_SHOW", builder = InkeDefaultURLBuilder.class)
    public class FirstChargeUserParam extends ParamEntity {

    }

    public Observable<ObjectResponse<FirstChargeUserModel>> buildFirstChargeRequest() {
        FirstChargeUserParam param = new FirstChargeUserParam();
        ObjectResponse<FirstChargeUserModel> createResponse =
                new ObjectResponse<FirstChargeUserModel>(FirstChargeUserModel.class);
        return HttpRequester.getInstance(ResourceUtils.getAppContext()).requestGet(param, createResponse,
                null, (byte) 0);
    }

    private Action1<ObjectResponse<FirstChargeUserModel>> firstChargeAction = new Action1<ObjectResponse<FirstChargeUserModel>>() {


        @Override
        public void call(ObjectResponse<FirstChargeUserModel> objectResponse) {
            handleResponse(objectResponse);
        }

        public void handleResponse(ObjectResponse<FirstChargeUserModel> response) {
            if (response.success) {
                // Stored before the null check, so a successful reply without data still replaces
                // any earlier model and turns isFirstCharge false.
                firstChargeUserModel = response.getData();
                Logger.info("call: model = " + JsonUtils.toJson(firstChargeUserModel));
                if (firstChargeUserModel == null || firstChargeUserModel.data == null) {
                    logFailure(response);
                    return;
                }
                // The event carries the raw int, so receivers compare it with 1 themselves, as
                // isFirstCharge does.
                EventBus.getDefault().post(new FirstChargeEvent(firstChargeUserModel.data.isFirst));
            } else {
                // A failed response leaves the earlier cached model in place.
                logFailure(response);
            }
        }

        private void logFailure(ObjectResponse<FirstChargeUserModel> response) {
            Logger.debug("onFailure() called with: errorCode = [" + response.getErrorCode() + "], errorMsg = [" + response.errorMessage + "]");
        }
    };
}
