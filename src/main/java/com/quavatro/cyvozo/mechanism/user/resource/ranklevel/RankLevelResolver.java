/*
 * Maps a rank level, annotated to lie in 1 to 128, to the drawable resource id of its icon.
 */
package com.quavatro.cyvozo.mechanism.user.resource.ranklevel;

import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;

public class RankLevelResolver {
    private static final int[] EMPTY_LEVELS = new int[0];

    public
    @DrawableRes
    int getIconRes(@IntRange(from = 1L, to = 128L) int level) {
        return 0;
    }
}
