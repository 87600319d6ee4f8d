/*
 * Abstract holder whose package-private static initAspect does nothing.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

public abstract class AspectSupport {
    static void initAspect() {
    }

}
