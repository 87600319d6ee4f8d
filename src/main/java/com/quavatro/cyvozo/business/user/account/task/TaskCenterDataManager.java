/*
 * Fetches the task list and keeps the ids of opened tasks in a local string-set cache.
 * requestTaskCenter issues the USER_TASKLIST request and returns its Observable. The viewed-state
 * methods share one lazily created cache field: markTaskViewed and isTaskViewed create it on first
 * use, and allTasksViewed expects one of them to have run first.
 */
package com.quavatro.cyvozo.business.user.account.task;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;

public class TaskCenterDataManager {

    @RequestAnnotations.ApiEndpoint(name = "USER_TASKLIST", urlBuilder = InkeDefaultURLBuilder.class)
    static class ReqTaskCenterData extends ParamEntity {
    }

    /**
     * The request entity has no fields of its own; the endpoint comes from its annotation, and the
     * body is parsed into TaskCenterModel.
     */
    public static Observable<ObjectResponse<TaskCenterModel>> requestTaskCenter(HttpCallback<ObjectResponse<TaskCenterModel>> callback) {
        ReqTaskCenterData data = new ReqTaskCenterData();
        ObjectResponse<TaskCenterModel> response = new ObjectResponse<>(TaskCenterModel.class);
        return HttpRequester.request(data, response, callback, (byte) 0);
    }

    // 本地保存已查看过的任务id
    private static LocalCacheFactory.Cache viewedTaskStore;
    public static void markTaskViewed(String id) {
        if (viewedTaskStore == null) {
            viewedTaskStore = LocalCacheFactory.createStringSetCache("TASK_CENTER_VIEWED_TASKS", (Set) null);
        }
        // Read, add, write back: the whole set is stored again on each call, and adding an id
        // already present leaves it unchanged.
        Set<String> old = viewedTaskStore.get();
        if (old == null) {
            old = new HashSet<>();
        }
        old.add(id);
        viewedTaskStore.set(old);
    }

    public static boolean isTaskViewed(String id) {
        if (viewedTaskStore == null) {
            viewedTaskStore = LocalCacheFactory.createStringSetCache("TASK_CENTER_VIEWED_TASKS", (Set) null);
        }
        Set<String> old = viewedTaskStore.get();
        // A missing or empty store means nothing has been viewed, so any id returns false.
        if (CollectionUtils.isEmpty(old)) {
            return false;
        } else {
            return old.contains(id);
        }
    }

    public static boolean allTasksViewed(List<String> ids) {
        // An empty id list returns false, not true. Otherwise every id must be stored, and the
        // first missing one ends the loop.
        if (CollectionUtils.isEmpty(ids)) {
            return false;
        }

        Set<String> old = viewedTaskStore.get();
        if (CollectionUtils.isEmpty(old)) {
            return false;
        }

        for (String id : ids) {
            if (!old.contains(id)) {
                return false;
            }
        }
        return true;
    }
}
