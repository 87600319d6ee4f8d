/*
 * Carries one LiveModel in a public, non-final field that receivers can replace.
 */
package com.quavatro.cyvozo.business.audio.event;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LiveModelSelectEvent {
    public LiveModel model;

    public LiveModelSelectEvent(LiveModel m) {
        model = m;
    }
}
