package com.quavatro.cyvozo.business.shortvideo.upload.manager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.shortvideo.upload.business.UploadStarter;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.concurrent.ArrayBlockingQueue;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs one upload at a time; further tasks wait in the queue until the running one finishes.
 */
public class UploadTaskQueue {
    /**
     * Holds at most 5 waiting tasks. When it is full, put blocks the io thread until
     * onTaskFinished polls one.
     */
    private ArrayBlockingQueue<UploadStarter> pendingTasks = new ArrayBlockingQueue<>(5);
    /**
     * 0 when idle, 1 while a task is running.
     */
    private int running = 0;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation guards its creation.
     */
    private static class UploadQueueHolder {
        private static final UploadTaskQueue INSTANCE = new UploadTaskQueue();

        private UploadQueueHolder() {
        }
    }

    public static final UploadTaskQueue getInstance() {
        return UploadQueueHolder.INSTANCE;
    }

    public synchronized void addTask(UploadStarter taskModel) {
        // The start-or-queue decision runs on an io thread, so addTask returns without waiting for
        // a start or a free queue slot.
        Observable.just(taskModel).observeOn(Schedulers.io()).doOnNext(new Action1<UploadStarter>() {
            @Override
            public void call(UploadStarter uploadTaskModel) {
                startOrQueue(uploadTaskModel);
            }

            private void startOrQueue(UploadStarter model) {
                // Decided under the queue's lock, which onTaskFinished takes too; only a put into a
                // full queue waits outside it, as onTaskFinished needs the lock to free a slot.
                synchronized (UploadTaskQueue.this) {
                    if (UploadTaskQueue.this.running == 0) {
                        // Marked first: a start that fails at once reports its end while starting.
                        UploadTaskQueue.this.running = 1;
                        model.start();
                        return;
                    }
                    if (UploadTaskQueue.this.pendingTasks.offer(model)) {
                        return;
                    }
                }
                try {
                    UploadTaskQueue.this.pendingTasks.put(model);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }).subscribe(new DefaultSubscriber("ShortVideoUploadManager addTask"));
    }

    /**
     * Must be called when the running task ends; otherwise queued tasks never start.
     */
    public synchronized void onTaskFinished() {
        this.running = 0;
        // poll returns null on an empty queue, which leaves running at 0.
        UploadStarter runNextTask = this.pendingTasks.poll();
        if (runNextTask != null) {
            this.running = 1;
            runNextTask.start();
        }
    }
}
