/*
 * Decides age gating from server switches read through ServiceInfoManager, and builds a default
 * birth date string. isMinor needs both the "minor_open" switch and an age under 18, so while that
 * switch is off every age counts as adult. The "minor_verify_force" switch is read on its own. One
 * lazily created instance is shared through getInstance.
 */
package com.quavatro.cyvozo.user.safety;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MinorAgeManager {

    public static MinorAgeManager getInstance() {
        return MinorHolder.INSTANCE;
    }

    private MinorAgeManager() {
    }

    private static class MinorHolder {
        private static final MinorAgeManager INSTANCE = new MinorAgeManager();
    }

    public boolean isMinor(int age) {
        // Example: age 17 with the switch on gives true, age 18 gives false, and age 17 with the
        // switch off also gives false.
        return isMinorOpen() && age < 18;
    }

    public boolean isMinorOpen() {
        return ServiceInfoManager.getInstance().isSwitchEnabled("minor_open");
    }

    public boolean isMinorVerifyForced() {
        return ServiceInfoManager.getInstance().isSwitchEnabled("minor_verify_force");
    }

    // today's date twenty years back, as yyyy-MM-dd
    public String getDefaultBirthDate() {
        String defaultTime = null;
        Calendar calendar = Calendar.getInstance();
        if (calendar != null) {
            // Only the year moves back by 20. A lenient Calendar rolls Feb 29 to Mar 1 when the
            // target year has no leap day.
            calendar.set(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // The pattern's MM is 1-based and zero-padded, so Calendar's 0-based MONTH value 2
            // prints as "03".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            defaultTime = sdf.format(calendar.getTime());
        } else {
            // Fallback text from a string resource, used when no Calendar instance is returned.
            defaultTime = AppContexts.getString4(R.string.phone_login_setting_birth_hint);
        }
        return defaultTime;
    }
}
