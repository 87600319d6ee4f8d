/*
 * Pairs a LiveModel with an int position; the constructor sets both and both fields stay publicly
 * writable.
 */
package com.quavatro.cyvozo.business.room.ui.params;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LivePosition {
    public LiveModel liveModel;
    public int position;

    public LivePosition(LiveModel liveModel, int position) {
        this.liveModel = liveModel;
        this.position = position;
    }

}
