/*
 * Receives visibility changes from ElementPVPresenter: true after a delayed resume, false on
 * pause.
 */
package com.quavatro.cyvozo.business.shortvideo.pv;

public interface ElementPVView {
    void onPVVisibilityChanged(boolean z);
}
