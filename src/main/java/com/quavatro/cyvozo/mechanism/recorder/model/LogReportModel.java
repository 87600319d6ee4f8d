/*
 * Holds three public fields (task id, content text and an integer status) on a BaseModel subclass,
 * with no behaviour.
 */
package com.quavatro.cyvozo.mechanism.recorder.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LogReportModel extends BaseModel {
    public String taskid;
    public String content;
    public int status;

    public LogReportModel() {
    }
}
