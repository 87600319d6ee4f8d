/*
 * Asks Weibo's users/show endpoint for one user's profile, using the request helper from
 * BaseWeiboRequest.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Weibo's users API: one user's public profile.
 */
public class WeiboUsersApi extends BaseWeiboRequest {

    private static final String URL_USERS_SHOW = "https://api.weibo.com/2/users/show.json";

    public WeiboUsersApi(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void fetchUser(long uid, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(appKey);
        // The listener receives the JSON answer, which is the form WeiboUser.parse reads.
        params.put("uid", uid);
        request(URL_USERS_SHOW, params, "GET", listener);
    }
}
