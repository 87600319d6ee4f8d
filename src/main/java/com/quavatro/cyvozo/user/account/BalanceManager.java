/*
 * Fetches the current user's account over HTTP and broadcasts it on the default EventBus as a
 * BalanceChangeEvent. refreshBalance subscribes the shared balanceCallback to requestUserAccount's
 * Observable, and that callback either posts the event or only logs. A caller that subscribes to
 * requestUserAccount directly gets the raw response, and nothing is posted. The single instance
 * comes from a holder class.
 */
package com.quavatro.cyvozo.user.account;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.ObjectDescriber;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.RequestSender;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.functions.Action1;

public class BalanceManager {
    private static BalanceManager instance;

    private BalanceManager() {
    }

    /**
     * The holder's static initializer creates the object, so every call returns the same
     * BalanceManager.
     */
    public static BalanceManager getInstance() {
        if (instance == null) {
            instance = BalanceManager.InstanceHolder.INSTANCE;
        }
        return instance;
    }

    /**
     * Shared by every refreshBalance call; it keeps no state between responses.
     */
    private Action1<BeanResponse<UserAccountResultModel>> balanceCallback = new Action1<BeanResponse<UserAccountResultModel>>() {
        @Override
        public void call(BeanResponse<UserAccountResultModel> beanResponse) {
            handleResponse(beanResponse);
        }


        public void handleResponse(BeanResponse<UserAccountResultModel> rsp) {
            if (rsp.success) {
                UserAccountResultModel model = rsp.getData();
                IKLog.info("call: model = " + ObjectDescriber.describe(model));
                // A successful response can still carry a null body, a null account or a nonzero
                // dm_error, and each of these only logs.
                if (model != null && model.account != null && model.dm_error == 0) {
                    // gold becomes the event's balance and silver its starlight, both turned into
                    // strings; point and black_diamond are copied as they are.
                    EventBus.getDefault().post(new BalanceChangeEvent(String.valueOf(model.account.gold),
                            String.valueOf(model.account.silver),
                            model.account.point,
                            model.account.black_diamond));
                } else {
                    IKLog.debug("请求账户信息失败");
                }
            } else {
                handleFailure(rsp);
            }

        }

        private void handleFailure(BeanResponse<UserAccountResultModel> beanResponse) {
            IKLog.debug("onFailure() called with: errorCode = [" + beanResponse.getErrorCode() +
                    "], errorMsg = [" + beanResponse.errorMessage + "]");
        }

    };

    public void refreshBalance() {
        requestUserAccount().subscribe(balanceCallback);
    }


    public Observable<BeanResponse<UserAccountResultModel>> requestUserAccount() {
        UserStatusInfoRequestParams params = new UserStatusInfoRequestParams();
        return RequestSender.getInstance(AppContexts.getAppContext()).requestGet(params,
                new BeanResponse<>(UserAccountResultModel.class), null, (byte) 0);
    }

    @URLBuilder.RequestConfig(name = "USER_STATISTIC_INFO", builder = InkeDefaultURLBuilder.class)
    private class UserStatusInfoRequestParams extends ParamEntity {
    }

    private static class InstanceHolder {
        private static final BalanceManager INSTANCE = new BalanceManager();
    }
}
