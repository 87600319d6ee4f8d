/*
 * Pairs a LiveModel with a selected flag; equals and hashCode use only the LiveModel, so the flag
 * never affects set or map lookups.
 */
package com.quavatro.cyvozo.business.room.ui.bean;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LiveModelWrapper {

    public LiveModel liveModel;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        // With a null liveModel this returns false for any argument, even the same instance.
        if (liveModel != null) {
            if (this == o) return true;
            if (o instanceof LiveModelWrapper) {
                return (liveModel.equals(((LiveModelWrapper) o).liveModel));
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return liveModel == null ? 0 : liveModel.hashCode();
    }
}
