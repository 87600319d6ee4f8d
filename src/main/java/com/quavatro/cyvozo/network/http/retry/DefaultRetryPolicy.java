/*
 * Allows ten retries with no delay before any of them, whatever retry number is passed.
 */
package com.quavatro.cyvozo.network.http.retry;

public class DefaultRetryPolicy implements RetryStrategy {

    @Override
    public int getRetryCount() {
        return 10;
    }

    @Override
    public long getRetryDelay(int retryCount) {
        return 0;
    }
}
