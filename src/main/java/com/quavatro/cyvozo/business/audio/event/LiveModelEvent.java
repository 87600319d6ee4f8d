/*
 * Passes one LiveModel in a final field, so the event cannot be pointed at another model after it
 * is built.
 */
package com.quavatro.cyvozo.business.audio.event;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LiveModelEvent {
    public final LiveModel model;

    public LiveModelEvent(LiveModel model) {
        this.model = model;
    }
}
