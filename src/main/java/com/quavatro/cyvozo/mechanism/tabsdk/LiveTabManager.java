package com.quavatro.cyvozo.mechanism.tabsdk;

import android.content.Context;

/**
 * Makes the page of the live tab; a module that has one registers it with ServiceCenter.
 */
public interface LiveTabManager {
    /**
     * The live tab's page, or null when there is none.
     */
    BaseTabView createTabView(Context context);
}
