package com.quavatro.cyvozo.network.http.retry;

/**
 * How often and after what delay a failed call is sent again: attempts are numbered from 1 to
 * getRetryCount().
 */
public interface RetryStrategy {
    int getRetryCount();

    long getRetryDelay(int retryCount);
}
