/*
 * Lets JavaScript navigate inside the app: open a link, close the current page, or enter a live
 * room. Each action needs the activity from CurrentActivityTracker and silently does nothing
 * without one. Room actions take a JSON string that JsonUtils turns into a LiveModel before it is
 * passed to DMGT. Links go to UrlRouter together with a source tag.
 */
package com.quavatro.cyvozo.rn.modules;

import android.app.Activity;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.link.LinkSchemeChecker;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.rn.CurrentActivityTracker;

@ReactModule(name = ReactIKRouter.NAME)
@Keep @DoNotStrip
public class ReactIKRouter extends ReactContextBaseJavaModule implements ProguardKeep {

    ReactIKRouter(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void openLink(String link) {
        Activity curActivity = CurrentActivityTracker.getCurrentActivity();
        if (curActivity != null) {
            // The source tag comes from the link's from parameter. It falls back to "react" when
            // that parameter is missing or empty.
            String from = parseLinkFrom(link);
            if (TextUtils.isEmpty(from)) {
                from = "react";
            }
            UrlRouter.openLink(curActivity, link, from);
        }
    }

    @ReactMethod
    private String parseLinkFrom(String link) {
        String from = "";
        if (LinkSchemeChecker.isBliveLink(link)) {
            String[] strings = link.split("&");
            if (strings.length == 0) {
                return from;
            }
            for (int i = 0; i < strings.length; i++) {
                String str = strings[i];
                if (str.contains("from=")) {
                    String[] fs = str.split("=");
                    if (fs.length <= 1) {
                        return from;
                    }
                    from = fs[1];
                    return from;
                }
            }
        }
        return from;
    }

    @ReactMethod
    public void closeCurrentPage() {
        final Activity activity = CurrentActivityTracker.getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @ReactMethod
    public void openRoom(String liveModel) {
        final Activity activity = CurrentActivityTracker.getCurrentActivity();
        if (activity == null) {
            return;
        }

        LiveModel liveModel2 = parse2LiveModel(liveModel);
        if (liveModel2 == null) {
            return;
        }

        // Enters the room with source "discovery" and 0 as the final argument.
        DMGT.enterLiveRoom(activity, liveModel2, "discovery", 0);
    }

    private LiveModel parse2LiveModel(String liveJson) {
        // Callers treat a null model as nothing to open and return without navigating.
        LiveModel model = JsonUtils.fromJson(liveJson, LiveModel.class);

        return model;
    }

    @ReactMethod
    public void openChannelRoom(String room, String extra) {
        final Activity activity = CurrentActivityTracker.getCurrentActivity();
        if (activity == null) {
            return;
        }

        LiveModel info = parse2LiveModel(room);
        if (info == null) {
            return;
        }

        // Opens the room on the "recommend" tab with the extra string passed through unchanged.
        // The distance comes from the parsed model.
        DMGT.gotoRoomWithTab(activity, info, "recommend", extra, 0, info.distance);
    }

    static final String NAME = "IKRouter";
}
