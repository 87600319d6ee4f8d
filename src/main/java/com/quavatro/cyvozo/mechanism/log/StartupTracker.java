/*
 * Reports install and startup events both as Trackers records and through UmengStats. Startup
 * records carry the start type and the login group from LoginDialog, and one variant also adds a
 * channel.
 */
package com.quavatro.cyvozo.mechanism.log;

import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialog;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicInstall;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBasicStartup;
import com.quavatro.cyvozo.stats.UmengStats;

public class StartupTracker {
    public static void trackInstall() {
        UmengStats.reportInstall();
        // The order here is UmengStats first, then the record.
        Trackers.sendTrackData(new TrackBasicInstall());
    }

    /**
     * Our startup event is sent before the Umeng report. group carries the login type from
     * LoginDialog.
     */
    public static void trackStartup(int startType) {
        TrackBasicStartup trackBasicStartup = new TrackBasicStartup();
        trackBasicStartup.start_type = String.valueOf(startType);
        trackBasicStartup.group = String.valueOf(LoginDialog.getLoginGroup());
        Trackers.sendTrackData(trackBasicStartup);
        UmengStats.reportStartup();
    }

    /**
     * Same as trackStartup.
     */
    public static void track(int startType) {
        trackStartup(startType);
    }

    public static void trackStartupWithChannel(int startType, String channel) {
        TrackBasicStartup trackBasicStartup = new TrackBasicStartup();
        trackBasicStartup.start_type = String.valueOf(startType);
        // String.valueOf turns a null channel into the text "null".
        trackBasicStartup.channel = String.valueOf(channel);
        trackBasicStartup.group = String.valueOf(LoginDialog.getLoginGroup());
        Trackers.sendTrackData(trackBasicStartup);
        UmengStats.reportStartup();
    }
}
