/*
 * Event wrapping a list of LiveLinkModel entries, held by reference in a final field.
 */
package com.quavatro.cyvozo.business.audio.club.event;

import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;

import java.util.List;

public class LiveLinkListEvent {
    public final List<LiveLinkModel> models;

    public LiveLinkListEvent(List<LiveLinkModel> models) {
        this.models = models;
    }
}
