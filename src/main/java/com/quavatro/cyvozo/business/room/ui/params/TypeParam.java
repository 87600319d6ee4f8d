/*
 * Wraps an int type; the constructor always overwrites the 0 default.
 */
package com.quavatro.cyvozo.business.room.ui.params;

public class TypeParam {
    public int type = 0;

    public TypeParam(int type) {
        this.type = type;
    }

}
