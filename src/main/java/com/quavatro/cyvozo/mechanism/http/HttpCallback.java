package com.quavatro.cyvozo.mechanism.http;

/**
 * The listener of a model-level request (see ResultCallback) under the name most callers use.
 */
public interface HttpCallback<T> extends ResultCallback<T> {
}
