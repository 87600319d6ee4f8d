/*
 * Holds a single on/off business switch fetched from the server and retries the fetch on failure.
 * fetchSwitch() hands a task to the IO executor that sends a GET request with switchCallback
 * attached. A reply with data stores its switch value and cancels any queued retry, while a
 * failure or a reply without data schedules retryRunnable on the main thread one second later.
 * isSwitchOn() reads the last stored value.
 */
package com.quavatro.cyvozo.bzswitch;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class BzSwitchManager {
    private static final BzSwitchManager instance = new BzSwitchManager();

    private final int switchOnValue = 1;
    private final int switchOffValue = 0;

    /**
     * Starts at 0, so the switch reads as off until the first reply with data arrives.
     */
    private int switchState = 0;
    private Handler handler = new Handler(Looper.getMainLooper());

    private HttpCallback<ObjectResponse<BzSwitchModel>> switchCallback = new HttpCallback<ObjectResponse<BzSwitchModel>>() {

        @Override
        public void onSuccess(ObjectResponse<BzSwitchModel> response) {
            handleResponse(response);
        }

        @Override
        public void onFail(int code, String error) {
            // Retries are posted on the main looper whichever thread delivers the failure.
            handler.postDelayed(retryRunnable, 1000);
        }

        public void handleResponse(ObjectResponse<BzSwitchModel> response) {
            // A null response ends the attempt with no retry, unlike a response whose data is
            // null.
            if (response == null) {
                return;
            }
            if (response.getData() == null) {
                handler.postDelayed(retryRunnable, 1000);
                return;
            }
            BzSwitchModel model = response.getData();
            switchState = model.switch_on;
            // Clears a retry still queued from an earlier failure, so no extra fetch follows a
            // success.
            handler.removeCallbacks(retryRunnable);
        }
    };

    private Runnable retryRunnable = new Runnable() {
        // The count is never reset, so at most three retries run over the manager's whole life;
        // later failures, even after refresh(), are not retried.
        private int retryCount = 0;

        @Override
        public void run() {
            // Example: after four failures in a row, retries run at counts 0, 1 and 2, and the
            // fourth finds 3 and stops.
            if (retryCount >= 3) {
                handler.removeCallbacks(retryRunnable);
                return;
            }
            fetchSwitch();
            retryCount++;
        }
    };


    private BzSwitchManager() {
    }

    public static BzSwitchManager getInstance() {
        return instance;
    }

    public void fetchSwitch() {
        RxExecutors.Io.submit(new FetchSwitchTask());
    }

    /**
     * Fetches the switch again.
     */
    public void refresh() {
        fetchSwitch();
    }

    public boolean isSwitchOn() {
        // Only the value 1 counts as on; any other stored number reads as off.
        return switchState == switchOnValue;
    }

    private class FetchSwitchTask implements Runnable {
        Observable<ObjectResponse<BzSwitchModel>> buildRequest() {
            AccomSwitchRequest request = new AccomSwitchRequest();
            ObjectResponse<BzSwitchModel> response = new ObjectResponse<>(BzSwitchModel.class);
            return HttpRequester.requestGet(request, response, switchCallback, (byte) 0);
        }

        @Override
        public final void run() {
            // The subscription ignores emitted items; the reply is handled through switchCallback.
            buildRequest().subscribe();
        }
    }

    @RequestAnnotations.ApiEndpoint(path = "ACCOM_SWITCH", builder = InkeDefaultURLBuilder.class)
    private static class AccomSwitchRequest extends ParamEntity {
    }
}
