/*
 * Carries a task id string unchanged, with no validation.
 */
package com.quavatro.cyvozo.mechanism.recorder;

public class TaskInfo {

    public String taskId;

    public TaskInfo(String taskId) {
        this.taskId = taskId;
    }
}
