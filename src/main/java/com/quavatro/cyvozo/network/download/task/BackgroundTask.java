/*
 * Runs doInBackground on an executor and delivers its result to onPostExecute or onCancelled on
 * the main thread. executeOnExecutor calls onPreExecute on the calling thread, stores the params
 * in the worker and queues the FutureTask, wrapped in a TaskRunnable with the task's priority. The
 * worker posts its result through the shared main-looper handler, which calls finish.
 * FutureTask.done posts a null result only when the worker never started, so each run posts at
 * most once. A task can be executed only once.
 */
package com.quavatro.cyvozo.network.download.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;
import com.quavatro.cyvozo.network.http.priority.Priority;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * One handler serves all tasks and is bound to the main looper, so finish and onProgressUpdate
     * run on the main thread whatever thread posted the message.
     */
    private static final ResultHandler resultHandler = new ResultHandler();
    public static final Executor threadPool = ThreadUtils.EXECUTOR_SUPPLIER.get();

    private TaskRunnable taskRunnable;
    private Priority priority;

    volatile private boolean executed = false;
    /**
     * Set by cancel before future.cancel and read by finish on the main thread. A cancel that
     * arrives after the worker posted but before the handler runs therefore still routes to
     * onCancelled.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set by the worker as its first step. done() posts only while this is false, which happens
     * when the future was cancelled before the worker ran.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public Result call() throws Exception {
            // Set before doInBackground runs, so if doInBackground throws, done() sees the flag
            // and posts nothing: neither onPostExecute nor onCancelled is called for that run.
            taskInvoked.set(true);
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            return postResult(doInBackground(params));
        }
    };

    private final FutureTask<Result> future = new FutureTask<Result>(worker) {

        @Override protected void done() {
            try {
                postResultIfNotInvoked(get());
            } catch (InterruptedException e) {
                android.util.Log.w("AsyncTask", e.getMessage());
            } catch (ExecutionException e) {
                android.util.Log.e("IKNetwork", android.util.Log.getStackTraceString(

                        new IllegalArgumentException("An error occured while executing doInBackground():"+e.getMessage())));

                postResultIfNotInvoked(null);
            } catch (CancellationException e) {
                // Cancelled before the worker ran: posting null lets onCancelled(null) still fire.
                postResultIfNotInvoked(null);
            }
        }
    };

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = taskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {

        @SuppressWarnings("unchecked")
        Message message =
                resultHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    protected void onPreExecute() {

    }

    protected abstract Result doInBackground(Params... params) throws IOException;

    protected void onPostExecute(Result result) {

    }

    protected void onProgressUpdate(Progress... values) {

    }

    protected void onCancelled(Result result) {
        onCancelledNoResult();
    }

    protected void onCancelledNoResult() {

    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final BackgroundTask<Params,Progress,Result> executeOnExecutor(Executor exec, Params... params) {
        // executed is set only here, so a second call throws before onPreExecute runs again.
        if (executed)
            throw new IllegalStateException("Cannot execute task:" + " the task is already executed.");

        executed = true;

        onPreExecute();

        // The params are stored before the executor receives the task, so the worker reads them
        // when call runs.
        worker.params = params;

        taskRunnable = new TaskRunnable(priority,future);

        exec.execute(taskRunnable);
        return this;
    }


    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }


    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        @SuppressWarnings("unused")
        Params[] params;

    }

    private static class ResultHandler extends Handler {
        private ResultHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    private static class TaskResult<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
}
