package com.zmxy;

/**
 * Stand-in for the Zhima credit certification SDK's result callback (com.zmxy).
 */
public interface ZMCertificationListener {
    void onFinish(boolean isCanceled, boolean isPassed, int errorCode);
}
