/*
 * Wraps a single LiveModel given at construction; the field stays public and can be reassigned.
 */
package com.quavatro.cyvozo.business.room.ui.params;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LiveParam {
    public LiveModel liveModel;

    public LiveParam(LiveModel liveModel) {
        this.liveModel = liveModel;
    }
}
