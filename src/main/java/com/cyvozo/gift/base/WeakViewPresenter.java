/*
 * Base presenter that holds its view only through a weak reference. getView returns null once the
 * view is collected or after release. Subclasses supply pause, stop and resume.
 */
package com.cyvozo.gift.base;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

@Deprecated
public abstract class WeakViewPresenter<T> implements PresenterLifecycle {

    private Reference<T> reference = null;

    public void setView(T view) {
        // Each call replaces the previous reference.
        reference = new WeakReference<T>(view);
    }

    public T getView() {
        return this.reference != null ? this.reference.get() : null;
    }

    private void clearReference() {
        if (this.reference != null) {
            reference.clear();
            reference = null;
        }
    }

    @Override
    public void release() {
        clearReference();
    }

}
