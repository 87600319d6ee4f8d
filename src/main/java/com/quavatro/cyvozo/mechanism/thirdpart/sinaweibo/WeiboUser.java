package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Weibo user as the users/show answer describes it (see WeiboUsersApi).
 */
public class WeiboUser {
    /** "m", "f" or "n" (unknown). */
    public String gender;
    public String nickname;
    public String avatarUrl;
    public boolean verified;
    /** The reason Weibo gives for the verification. */
    public String signature;
    public String description;

    /**
     * Reads the users/show answer; null when it is no JSON object or names no user.
     */
    public static WeiboUser parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!object.has("id") && !object.has("idstr")) {
                return null;
            }
            WeiboUser user = new WeiboUser();
            user.gender = object.optString("gender", "n");
            user.nickname = object.optString("screen_name", object.optString("name", ""));
            user.avatarUrl = object.optString("avatar_large", "");
            if (TextUtils.isEmpty(user.avatarUrl)) {
                user.avatarUrl = object.optString("profile_image_url", "");
            }
            user.verified = object.optBoolean("verified", false);
            user.signature = object.optString("verified_reason", "");
            user.description = object.optString("description", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
