/*
 * Default task-list request: it passes the caller's callback to
 * TaskCenterDataManager.requestTaskCenter and returns that method's Observable unchanged, adding
 * no work of its own.
 */
package com.quavatro.cyvozo.business.user.account.task;

import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class DefaultTaskCenterApi implements TaskCenterApi {
    @Override
    public Observable<ObjectResponse<TaskCenterModel>> requestTasks(
            HttpCallback<ObjectResponse<TaskCenterModel>> callback) {
        return TaskCenterDataManager.requestTaskCenter(callback);
    }

}
