/*
 * Saves the uid, token and expiry time of a Weibo access token in private preferences and rebuilds
 * a token from them.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's preferences between runs. Before the first write,
 * read answers a token that is not a valid session.
 */
public final class WeiboTokenStore {

    private static final String PREFS_NAME = "weibo_access_token";

    public static Oauth2AccessToken read(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Bundle bundle = new Bundle();
        bundle.putString("uid", prefs.getString("uid", ""));
        bundle.putString("access_token", prefs.getString("access_token", ""));
        // The stored expiry is in milliseconds and the bundle takes seconds left. An expiry
        // 7,200,000 ms ahead gives "7200"; a missing or past expiry comes out negative and is
        // clamped to "0".
        long remaining = (prefs.getLong("expires_time", 0) - System.currentTimeMillis()) / 1000L;
        bundle.putString("expires_in", String.valueOf(Math.max(0, remaining)));
        return Oauth2AccessToken.parseAccessToken(bundle);
    }

    public static void write(Context context, Oauth2AccessToken token) {
        // A null context or token writes nothing and leaves the earlier values in place.
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    private WeiboTokenStore() {
    }
}
