/*
 * Creates a new SinaShareHandler for the given activity on each call.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.app.Activity;

public class SinaShareHandlerFactory {
    public static SinaShareHandler createHandler(Activity activity, String appKey) {
        return new SinaShareHandler(activity);
    }
}
