/*
 * Two-outcome load callback, with neither method carrying data.
 */
package com.cyvozo.gift.listener;

/**
 * 加载回调
 */
public interface LoadCallback {

	void onSuccess();

	void onFailure();

}
