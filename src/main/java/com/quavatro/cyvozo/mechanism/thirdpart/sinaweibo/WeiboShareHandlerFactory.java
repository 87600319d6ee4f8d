/*
 * Creates a WeiboShareHelper bound to the given activity.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.app.Activity;

public class WeiboShareHandlerFactory {

    public static WeiboShareHelper create(Activity activity, String appkey){
        return new WeiboShareHelper(activity);
    }
}
