/*
 * Requests a remote switch and reports to a listener whether the task center is open. The result
 * is observed on the Android main thread. The listener is called only when it is non-null and the
 * response is successful with data, so a failed or null response never reaches it.
 */
package com.quavatro.cyvozo.business.main.taskcenter;

import com.quavatro.cyvozo.mechanism.switchinfo.SwitchInfoApi;
import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchResultModel;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class TaskCenterSwitchManager {
    public interface TaskCenterSwitchListener {
        void onSwitchResult(boolean open);
    }

    public static boolean taskCenterOpen = false;

    public void checkTaskCenterSwitch(final TaskCenterSwitchListener observerTaskCenterSwitch) {
        Observable<ObjectResponse<SwitchResultModel>> taskCenterSwitch = SwitchInfoApi.requestSwitchJ();

        taskCenterSwitch.observeOn(AndroidSchedulers.mainThread()).doOnNext(rsp -> {
            if (observerTaskCenterSwitch != null && rsp != null && rsp.getData() != null && rsp.success) {
                SwitchResultModel mode = rsp.getData();
                // Open only when info exists and reports open; a missing info counts as closed and
                // gives onSwitchResult(false).
                boolean flag = mode.info != null && mode.info.isOpen();
                if (flag) {
                    observerTaskCenterSwitch.onSwitchResult(true);
                } else {
                    observerTaskCenterSwitch.onSwitchResult(false);
                }

            }
        }).subscribe(new DefaultSubscriber("getSwitchTaskCenter"));
    }

}
