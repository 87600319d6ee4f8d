/*
 * Process-wide registry of uploads: a lazily created singleton holds a synchronized list of
 * UploadInfo records, an UploadHandler and a two-thread pool. submit records a new task in state 0
 * and links its UploadInfo and UploadTask to each other. The handler and the executor are exposed
 * through synchronized getters.
 */
package com.quavatro.cyvozo.network.upload;

import android.util.Log;

import com.quavatro.cyvozo.network.http.request.BaseRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadManager {
    private static final String simpleName = UploadManager.class.getSimpleName();
    private static volatile UploadManager instance;
    private List<UploadInfo> uploadInfos;//上传任务对象列表
    private UploadHandler handler;//消息处理器
    private ExecutorService taskExecutor;//任务调度器

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static UploadManager getInstance() {
        if (null == instance) {
            synchronized (UploadManager.class) {
                if (null == instance) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }


    private UploadManager() {
        Log.d(simpleName, "UploadManager");
        uploadInfos = Collections.synchronizedList(new ArrayList<UploadInfo>());
        // The no-argument Handler constructor binds to the Looper of the thread that first calls
        // getInstance, so that thread must have one, and messages are handled on it.
        handler = new UploadHandler();
        taskExecutor = Executors.newFixedThreadPool(2);
    }

    /**
     * 功能描述:加入上传任务
     */
    public synchronized <T> void submit(String taskKey, BaseRequest request, UploadTaskListener<T> listener) {
        UploadInfo info = new UploadInfo();

        info.setTaskKey(taskKey);
        info.setState(0);
        info.setRequest(request);
        uploadInfos.add(info);

        UploadTask task = new UploadTask<>(info, listener);
        info.setTask(task);
    }


    public synchronized ExecutorService getTaskExecutor() {
        return taskExecutor;
    }

    public synchronized UploadHandler getUploadHandler() {
        return handler;
    }


}
