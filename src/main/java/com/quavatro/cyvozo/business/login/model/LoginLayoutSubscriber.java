/*
 * Reads the login layout choice from a layout response and saves it through
 * LoginModel.saveLoginLayout. Errors and completion are ignored, and an unsuccessful or empty
 * response saves nothing.
 */
package com.quavatro.cyvozo.business.login.model;

import com.quavatro.cyvozo.business.login.entity.LoginLayoutElement;
import com.quavatro.cyvozo.business.login.entity.LoginLayoutModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.List;

import rx.Subscriber;

final class LoginLayoutSubscriber extends Subscriber {

    @Override
    public void onNext(Object o) {
        handleLayout((BeanResponse<LoginLayoutModel>) o);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    public void handleLayout(BeanResponse<LoginLayoutModel> rsp) {
        if (rsp != null && rsp.isSuccess()) {
            LoginLayoutModel data = rsp.getData();
            if (data == null) {
                return;
            }
            int layout = 0;
            List<LoginLayoutElement> response = data.getResponse();
            if (response == null || response.size() == 0) {
                return;
            }
            for (LoginLayoutElement loginLayoutElement : response) {
                // layout is declared outside the loop, so an element of another type keeps the
                // value set by an earlier "login" element, and a save runs once per element. For
                // example, a "login" element with layout 2 followed by one of another type saves 2
                // twice. An element of another type followed by a "login" element with layout 5
                // saves 0, then 0 again, since 5 is out of range.
                if (loginLayoutElement != null && "login".equals(loginLayoutElement.getType())) {
                    layout = loginLayoutElement.getLayout();
                }
                if (layout < 0 || layout > 3) {
                    layout = 0;
                }
                LoginModel.saveLoginLayout(layout);
            }
        }
    }
}
