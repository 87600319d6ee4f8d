/*
 * Wraps one LiveModel in a public field that can be reassigned.
 */
package com.quavatro.cyvozo.business.audio.model;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LiveModelHolder {
    public LiveModel model;
    public LiveModelHolder(LiveModel model){
        this.model = model;
    }
}
