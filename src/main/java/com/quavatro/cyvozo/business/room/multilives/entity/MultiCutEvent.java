/*
 * Event that carries a single long version value, set once through its constructor.
 */
package com.quavatro.cyvozo.business.room.multilives.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class MultiCutEvent implements ProguardKeep {
    /**
     * 版本号.
     */
    public long version;

    public MultiCutEvent(long version) {
        this.version = version;
    }
}
