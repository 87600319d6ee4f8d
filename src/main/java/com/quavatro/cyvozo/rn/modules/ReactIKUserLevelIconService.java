/*
 * Resolves a promise with the rank-level icon string for a level, picking the boy or girl variant
 * from the RankLevelModel that UserResourceManager holds for that level.
 */
package com.quavatro.cyvozo.rn.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.mechanism.user.resource.UserResourceManager;
import com.quavatro.cyvozo.mechanism.user.resource.ranklevel.RankLevelModel;

@ReactModule(name = "IKUserLevelIconService")
public class ReactIKUserLevelIconService extends ReactContextBaseJavaModule implements ProguardKeep {
    private static final int G_GIRL = 0;
    private static final int G_BOY = 1;

    ReactIKUserLevelIconService(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "IKUserLevelIconService";
    }

    @ReactMethod
    public void get(int level, int gender, Promise promise) {
        RankLevelModel model = UserResourceManager.getInstance().getRankLevel(level);
        // A level with no model resolves to an empty string rather than rejecting.
        String boy = model == null ? "" : model.blk;
        String girl = model == null ? "" : model.glk;

        // Only gender 1 selects the boy value; 0 and any other number fall to the girl value, so
        // gender 2 gets the girl string.
        promise.resolve(gender == G_BOY ? boy : girl);
    }
}
