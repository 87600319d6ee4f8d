/*
 * Single callback that an implementing view handles as a request to retry.
 */
package com.quavatro.cyvozo.business.main.ui.listener;

public interface RetryView {
    void retry();
}
