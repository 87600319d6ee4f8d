/*
 * Carries one LiveModel in a public, non-final field, with the same shape as the select event.
 */
package com.quavatro.cyvozo.business.audio.event;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LiveModelUpdateEvent {
    public LiveModel model;

    public LiveModelUpdateEvent(LiveModel m) {
        model = m;
    }
}
