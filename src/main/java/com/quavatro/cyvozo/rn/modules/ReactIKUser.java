/*
 * Gives JavaScript the current user's id, nickname, level, portrait and gender as a map through a
 * promise, substituting a placeholder user when UserManager has no current user.
 */
package com.quavatro.cyvozo.rn.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class ReactIKUser extends ReactContextBaseJavaModule implements ProguardKeep {
    private static final String NAME = "IKUser";

    ReactIKUser(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getUserInfo(Promise promise) {
        UserModel user = UserManager.getInstance().getCurrentUser();

        // The promise is never rejected; a missing user shows up to JS as id -1, level -1 and the
        // nickname invalid_user.
        if (user != null) {
            promise.resolve(assembleUserInfo(user));
        } else {
            UserModel emptyUser = new UserModel();
            emptyUser.id = -1;
            emptyUser.nick = "invalid_user";
            emptyUser.level = -1;
            emptyUser.portrait = "";
            emptyUser.gender = 0;

            promise.resolve(assembleUserInfo(emptyUser));
        }
    }

    /**
     * Portrait is read through getPortrait() while the other values are copied straight from the
     * fields.
     */
    private static WritableMap assembleUserInfo(UserModel user) {
        WritableMap map = Arguments.createMap();
        map.putInt("", user.id);
        map.putString("nick", user.nick);
        map.putInt("level", user.level);
        map.putString("portrait", user.getPortrait());
        map.putInt("gender", user.gender);

        return map;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
