// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry serves.
// Events are kept in memory only; nothing leaves the device.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public enum PageMode {AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL}

    public enum EScenarioType {E_UM_NORMAL, E_DUM_NORMAL, E_UM_GAME, E_DUM_GAME}

    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        events.add(eventId + (params == null ? "" : new HashMap<>(params).toString()));
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    /** The events recorded so far, oldest first. */
    public static List<String> recordedEvents() {
        return new ArrayList<>(events);
    }
}
