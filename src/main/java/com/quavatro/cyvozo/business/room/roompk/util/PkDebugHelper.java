/*
 * Static PK debug hooks: every method except logDebug has an empty body, so calls to the others
 * change nothing, and logDebug records its message through Logger.infoRecord.
 */
package com.quavatro.cyvozo.business.room.roompk.util;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavatro.cyvozo.base.utils.log.Logger;

public class PkDebugHelper {

    public static void bindBlueContainer(FrameLayout blue_container) {
    }

    public static void updateStarWidth(double ratio, int start_item_width, int star_width) {
    }

    public static void updateIncomeProportion(double incomeProportion) {
    }

    public static void updateStarProgress(int progress, ImageView progress_style_star) {
    }

    public static void updateRedIncome(long money) {
    }

    public static void setPortraits(String mOwnPortrait, String mOpponentPortrait) {
    }

    public static void updateBlueIncome(long money) {
    }

    public static void reset() {
    }

    /**
     * The message is prefixed, so for example "start" is recorded as "PKDebugTag: start".
     */
    public static void logDebug(String message) {
        Logger.infoRecord(true, "PKDebugTag: " + message);
    }
}
