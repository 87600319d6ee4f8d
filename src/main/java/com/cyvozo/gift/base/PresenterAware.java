/*
 * Implemented by an object that receives its presenter through setPresenter.
 */
package com.cyvozo.gift.base;

public interface PresenterAware<T> {
	void setPresenter(T t);
}
