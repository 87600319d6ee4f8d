/*
 * Base QQ login callback: a null or empty JSON result, an error and a cancel each end in a toast,
 * and a non-empty JSONObject is passed to handleResponse, which subclasses override to act on the
 * login data.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.qq;

import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLoginListener implements IUiListener {

    /**
     * Do complete action when call back return success.
     */
    @Override
    public void onComplete(Object value) {
        if (value == null) {
            ToastUtil.show(AppContexts.getString4(R.string.login_fail_empty));
        } else {
            // The value is cast to JSONObject, so a result of any other type throws
            // ClassCastException here; an empty object gets the same toast as null.
            JSONObject jsonResponse = (JSONObject) value;
            if (jsonResponse.length() == 0) {
                ToastUtil.show(AppContexts.getString4(R.string.login_fail_empty));
            } else {
                handleResponse((JSONObject) value);
            }
        }
    }

    /**
     * Do response action when call back return response.
     */
    protected void handleResponse(JSONObject response) {
    }

    @Override
    public void onError(UiError uiError) {
        ToastUtil.show(AppContexts.getString4(R.string.login_fail));
    }

    @Override
    public void onCancel() {
        ToastUtil.show(AppContexts.getString4(R.string.login_cancel));
    }
}
