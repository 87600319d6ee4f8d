/*
 * Base presenter that holds its view weakly. getView returns null before attachView, after
 * release, or once the view has been collected.
 */
package com.cyvozo.gift.base;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * MVP Presenter基类
 */
@Deprecated
public abstract class BasePresenter<T> implements PresenterLifecycle {
	private Reference<T> viewRef = null;

	public void attachView(T view) {
		viewRef = new WeakReference<T>(view);
	}

	public T getView() {
		return viewRef != null ? viewRef.get() : null;
	}

	private void releaseView() {
		if (viewRef != null) {
			viewRef.clear();
			viewRef = null;
		}
	}

	@Override
	public void release() {
		releaseView();
	}

}
