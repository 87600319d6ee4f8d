/*
 * Holds a static display mode that starts hidden, and reports whether it equals the visible value.
 */
package com.quavatro.cyvozo.business.main.ui.view;

public class MainViewMode {

    private static int MODE_HIDDEN = 0;
    private static int MODE_VISIBLE = 1;

    private static int mode = MODE_HIDDEN;

    public static boolean isVisibleMode() {
        return mode == MODE_VISIBLE;
    }

}
