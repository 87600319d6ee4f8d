package com.quavatro.cyvozo.monitor.model.crash;

/**
 * One Java crash: when it happened and its stack trace.
 */
public class CrashModel {

    public String crashTime;

    public String stackTrace;
}
