/*
 * Passes the list from a response that succeeded and carries data to store.applyListModel; any
 * other response, and every failure, is ignored. store must be assigned before a response arrives.
 */
package com.quavatro.cyvozo.mechanism.user.resource.verification;

import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

class VerifiedListCallback implements HttpCallback<BeanResponse<VerifiedModelStore.VerifiedListModel>> {

    VerifiedModelStore store;

    @Override
    public void onSuccess(BeanResponse<VerifiedModelStore.VerifiedListModel> submitCodeInfoBeanResponse) {
        handleResponse(submitCodeInfoBeanResponse);
    }

    @Override
    public void onFail(int code, String msg) {

    }

    public void handleResponse(BeanResponse<VerifiedModelStore.VerifiedListModel> rsp) {
        boolean valid = rsp != null && rsp.isSuccess() && rsp.getData() != null;
        if (valid) {
            VerifiedModelStore.VerifiedListModel data = rsp.getData();
            store.applyListModel(data);
        }
    }
}
