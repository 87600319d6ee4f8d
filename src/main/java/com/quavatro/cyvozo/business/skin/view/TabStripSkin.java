/*
 * Applies the top tab text colour (key 5) and underline colour (key 6) to a MainTabs when the skin
 * is active.
 */
package com.quavatro.cyvozo.business.skin.view;

import android.graphics.Color;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.skin.SkinConfigManager;
import com.quavatro.cyvozo.mechanism.tabsdk.MainTabs;

public class TabStripSkin {

    private MainTabs mainTabs;


    public void applySkin() {

        if (!SkinConfigManager.getInstance().isActive()) {
            return;
        }

        String textColor = SkinConfigManager.getInstance().getColorString(5);
        String underlineColor = SkinConfigManager.getInstance().getColorString(6);

        // Both colours must be non-empty and start with #, and mainTabs must be present; otherwise
        // nothing changes.
        if (!StringUtils.isEmpty(textColor) && !StringUtils.isEmpty(underlineColor)
                && textColor.startsWith("#") && underlineColor.startsWith("#") && mainTabs != null) {

            try {
                // Both strings are parsed before either setter runs, so if either fails to parse,
                // neither colour is applied.
                int underlineint = Color.parseColor(underlineColor);
                int textColorInt = Color.parseColor(textColor);
                mainTabs.setUnderlineColor(underlineint);
                mainTabs.setTabTextColor(textColorInt);
            } catch (Exception e) {

            }
        }
    }


    public void release() {

    }
}
