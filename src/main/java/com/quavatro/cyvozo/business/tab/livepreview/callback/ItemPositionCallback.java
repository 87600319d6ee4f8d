/*
 * Generic listener given the selected model, its new position and the previous one.
 */
package com.quavatro.cyvozo.business.tab.livepreview.callback;

public interface ItemPositionCallback<T> {
    void onItemSelected(T model, int position, int oldPosition);
}
