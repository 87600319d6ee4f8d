/*
 * Loads the task list for the task-center screen and routes the outcome to a view. fetchAllTasks
 * passes tasksCallback to the API, subscribes, and keeps each subscription in one composite. The
 * callback shows tasks on success with data and the empty state on failure. unsubscribeAll cancels
 * every held subscription and is meant for when the view goes away.
 */
package com.quavatro.cyvozo.business.user.account.task;

import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class TaskCenterPresenter {

    private TaskCenterContract view;

    private TaskCenterApi api;

    private CompositeSubscription subscriptions;

    public TaskCenterPresenter(TaskCenterContract taskCenterView) {
        view = taskCenterView;
        api = new DefaultTaskCenterApi();
        subscriptions = new CompositeSubscription();
    }

    public void fetchAllTasks() {

        // The result reaches the view through tasksCallback, not through this subscriber, which
        // only gets a tag string.
        Subscription subscription = api.requestTasks(tasksCallback)
                .subscribe(new DefaultSubscriber("TaskCenterPresenter fetchAllTask"));
        subscriptions.add(subscription);
    }


    HttpCallback<ObjectResponse<TaskCenterModel>> tasksCallback =
            new HttpCallback<ObjectResponse<TaskCenterModel>>() {
                @Override
                public void onSuccess(ObjectResponse<TaskCenterModel> rsp) {

                        // A success with null data calls neither view method, so the view keeps
                        // whatever state it had.
                        if (rsp.getData() != null) {
                            TaskCenterModel model = rsp.getData();
                            ArrayList<AnchorTaskModel> taskModels = model.tasks;
                            view.showTasks(taskModels);
                        }
                }

                @Override
                public void onFail(int code, String msg) {
                    view.showEmpty();
                }
            };

    public void unsubscribeAll() {
        if (subscriptions != null) {
            // Once this RxJava 1 composite is unsubscribed, any subscription added later is
            // unsubscribed at once, so fetchAllTasks after this has no lasting effect.
            subscriptions.unsubscribe();
        }
    }
}
