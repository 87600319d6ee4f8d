/*
 * Declares the one request for task-center data, which takes a callback for the result and returns
 * an Observable that the presenter subscribes to.
 */
package com.quavatro.cyvozo.business.user.account.task;

import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public interface TaskCenterApi {
    Observable<ObjectResponse<TaskCenterModel>> requestTasks(
            HttpCallback<ObjectResponse<TaskCenterModel>> callback);
}
