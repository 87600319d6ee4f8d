/*
 * Holds a single LiveModel reference in a public field that callers can read or replace.
 */
package com.quavatro.cyvozo.business.room.multilives.model;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LiveModelHolder {
    public LiveModel model;

    public LiveModelHolder(LiveModel model) {
        this.model = model;
    }
}
