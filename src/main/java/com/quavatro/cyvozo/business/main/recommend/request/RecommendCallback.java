/*
 * Receives a result of type T together with an array of int ids.
 */
package com.quavatro.cyvozo.business.main.recommend.request;

public interface RecommendCallback<T> {

    void onResult(T result, int[] ids);
}
