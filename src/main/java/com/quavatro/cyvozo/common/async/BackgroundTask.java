package com.quavatro.cyvozo.common.async;

/**
 * Work run off the main thread and finished on it, under the name some callers import.
 */
public abstract class BackgroundTask extends com.quavatro.cyvozo.common.task.BackgroundTask {
}
