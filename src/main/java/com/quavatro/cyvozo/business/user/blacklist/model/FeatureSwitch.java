/*
 * Holds a single on/off flag that starts enabled until code in the same package changes it.
 */
package com.quavatro.cyvozo.business.user.blacklist.model;

public class FeatureSwitch {

    boolean enabled = true;

    public boolean getEnabled() {
        return enabled;
    }

}
