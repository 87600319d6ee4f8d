/*
 * Serializable holder of one int type, 0 by default, printed as ABTestInfo{type=N}.
 */
package com.quavatro.cyvozo.business.tab.entity;

import java.io.Serializable;

public class ABTestInfo implements Serializable {
    public int type;

    @Override
    public String toString() {
        return "ABTestInfo{" +
                "type=" + type +
                '}';
    }
}
