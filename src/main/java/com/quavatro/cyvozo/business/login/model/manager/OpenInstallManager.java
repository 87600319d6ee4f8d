/*
 * Reads install-time data from the OpenInstall SDK and reports it to the server, retrying failed
 * reports on a Handler. start() asks OpenInstall for the data; its callback stores it in bindData
 * and calls reportBindData, which sends a SHARE_RECOGNITION request only when the data is
 * non-empty. A failed or unsuccessful reply schedules retryRunnable one second later, and a
 * successful reply cancels pending retries. bindData, retryCount and handler are shared across
 * these callbacks.
 */
package com.quavatro.cyvozo.business.login.model.manager;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import android.os.Handler;
import android.util.Log;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

public class OpenInstallManager {

    private String bindData = "";
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, which
     * is whichever thread first calls getInstance().
     */
    private Handler handler = new Handler();
    /**
     * Starts at 1 and is never reset, so retryRunnable resends at most twice in this object's
     * lifetime: it resends at 1 and 2, raising the count to 2 and 3, then stops once it reads 3.
     */
    private int retryCount = 1;


    private static class InstanceHolder{
        private static final OpenInstallManager INSTANCE = new OpenInstallManager();
    }

    private OpenInstallManager() {

    }

    public static OpenInstallManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void fetchInstallData() {

        log("getOpenInstallData");
        OpenInstall.getInstall(new AppInstallAdapter() {
            @Override
            public void onInstall(AppData appData) {
                bindData = appData.getData();
                log("getInstall:bindData=" + bindData);
                reportBindData();
            }
        });

    }

    public void start() {
        fetchInstallData();
    }

    private void reportBindData(){
        // An empty bindData is only logged; this call sends nothing and schedules no retry.
        if (StringUtils.isEmpty(bindData)) {
            log("send mBindData:" + bindData);
        } else {
            sendShareRecognition();
        }
    }

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (retryCount >= 3) {
                handler.removeCallbacks(retryRunnable);
            } else {
                retryCount++;
                reportBindData();
                // The runnable re-posts itself after each resend regardless of the outcome, which
                // arrives later through the HttpCallback.
                handler.postDelayed(retryRunnable, 1000);
            }
        }
    };

    private void sendShareRecognition() {
        RequestShareRecognitionParam shareRecognitionParam = new RequestShareRecognitionParam();
        shareRecognitionParam.bind = bindData;
        BeanResponse<BaseModel> rsp = new BeanResponse<>(BaseModel.class);

        HttpRequests.send(shareRecognitionParam, rsp, new HttpCallback() {
            @Override
            public void onSuccess(BaseHttpResponse response) {
                handleResponse((BeanResponse) response);
            }

            @Override
            public void onFail(int code, String msg) {
                log("sendShareRecognition onFail:" + code + " msg:" + msg);
                handler.postDelayed(retryRunnable, 1000);
            }

            public void handleResponse(BeanResponse<BaseModel> rsp) {
                log("sendShareRecognition :" + rsp.getRawResult());
                // Success needs both non-null data and isSuccess(); removing retryRunnable cancels
                // any retry still pending on the handler.
                if (rsp.getData() != null && rsp.isSuccess()) {
                    handler.removeCallbacks(retryRunnable);
                } else {
                    handler.postDelayed(retryRunnable, 1000);
                }
            }
        }, (byte) 0).subscribe(new DefaultSubscriber("sendShareRecognition"));

    }

    /**
     * Writes each message to both Logcat and IKLog under the same tag.
     */
    private void log(String data) {
        Log.d("OpenInstallManager ", data);
        IKLog.debug("OpenInstallManager ", data);
    }

    @URLBuilder.RequestConfig(name = "SHARE_RECOGNITION", builder = InkeDefaultURLBuilder.class)
    static class RequestShareRecognitionParam extends ParamEntity {
        public String bind;
    }

}
