/*
 * A flag, fixed when the class loads, for API level 17 or later.
 */
package com.quavatro.cyvozo.autotrack.utils;

import android.os.Build;

public class AndroidVersion {

    public static final boolean AT_LEASET_17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
}
