/*
 * Keeps one shared address string fetched through LiveNetManager.requestOperAuth. requestOperAuth
 * and requestAuth both send the same request, and authCallback copies the address from a
 * successful response into the public addr field, which callers read directly and reset with
 * clearAddr.
 */
package com.quavatro.cyvozo.mechanism;

import com.quavatro.cyvozo.business.room.entity.live.LiveOperAuthResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

public class LiveOperAuthManager {

    /**
     * Created lazily by getInstance; volatile so the double-checked lock hands other threads a
     * fully built object.
     */
    private static volatile LiveOperAuthManager instance;
    /**
     * Starts empty, changes only on a successful response with non-null data, and goes back to
     * empty through clearAddr.
     */
    public String addr = "";

    private LiveOperAuthManager() {

    }

    public static LiveOperAuthManager getInstance() {

        if (instance == null) {
            synchronized(LiveOperAuthManager.class) {
                if (instance == null) {
                    instance = new LiveOperAuthManager();
                }
            }
        }

        return instance;
    }

    public void requestOperAuth() {
        // The result reaches authCallback; the call to subscribe() is what starts the request.
        LiveNetManager.requestOperAuth(this.authCallback).subscribe();
    }

    /**
     * The same as requestOperAuth: asks for the operation page's address.
     */
    public void requestAuth() {
        requestOperAuth();
    }

    private HttpCallback<BeanResponse<LiveOperAuthResultModel>> authCallback = new HttpCallback<BeanResponse<LiveOperAuthResultModel>>() {

        @Override
        public void onSuccess(BeanResponse<LiveOperAuthResultModel> response) {
            handleAuthResult(response);
        }

        // A failure leaves addr as it was, so callers keep any earlier value.
        @Override
        public void onFail(int err, String msg) {

        }

        public void handleAuthResult(BeanResponse<LiveOperAuthResultModel> rsp) {

            LiveOperAuthResultModel model = rsp.getData();
            if (model != null) {
                addr = model.addr;
            }
        }
    };

    public void clearAddr() {
        addr = "";
    }

}
