/*
 * Pairs an int type with a PushModel. Both are private, set only by the constructor, and have no
 * accessors in this class.
 */
package com.quavatro.cyvozo.business.push.handler;

import com.quavatro.cyvozo.business.push.passthrough.PushModel;

public class PushItem {

    private PushModel pushModel;

    private int type;

    public PushItem(int type, PushModel pushModel) {
        this.type = type;
        this.pushModel = pushModel;
    }
}
