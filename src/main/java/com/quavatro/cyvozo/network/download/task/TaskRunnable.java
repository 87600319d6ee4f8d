package com.quavatro.cyvozo.network.download.task;

import com.quavatro.cyvozo.network.http.priority.Priority;

/**
 * The work of one background task with its priority; a higher priority sorts first when the
 * executor's queue orders its tasks.
 */
public class TaskRunnable implements Runnable, Comparable<TaskRunnable> {
    private final Priority priority;
    private final Runnable runnable;

    public TaskRunnable(Priority priority, Runnable runnable) {
        this.priority = priority == null ? Priority.NORMAL : priority;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }

    @Override
    public int compareTo(TaskRunnable other) {
        return other.priority.ordinal() - priority.ordinal();
    }
}
