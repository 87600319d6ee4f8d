/*
 * Lets JavaScript send analytics events into the native tracker. sendTrack reads the event id and
 * two flags from the map, chooses an event type, copies every other key as extra info, and has
 * genTrackData fill a pooled TrackData with session, time, page and user details before handing it
 * to the tracker from Trackers.
 */
package com.quavatro.cyvozo.rn.modules;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataPool;
import com.quavatro.inke.base.track.TrackSession;
import com.quavatro.cyvozo.rn.utils.ReadableMapConverter;

import java.util.HashMap;
import java.util.Map;

@Keep
@ReactModule(name = "IKTracker")
public class ReactIKTracker extends ReactContextBaseJavaModule implements ProguardKeep {
    /**
     * Control keys read from the JS map; they are stripped from the extra parameters so only
     * caller data reaches TrackData.info.
     */
    private static final String IS_REAL_TIME = "isRealTime",
            WITH_PATH = "withPath",
            ETYPE = "etype";
    private static final String EID = "";

    ReactIKTracker(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "IKTracker";
    }

    @ReactMethod
    public void sendTrack(ReadableMap map) {
        // Whatever the assertion does, the null check below still keeps a null map from being
        // read.
        Contracts.assertCondition(map != null);
        if (map != null) {
            Contracts.assertCondition(map.hasKey(EID));
            String id = map.getString(EID);
            boolean isRealTime = isEnable(map, IS_REAL_TIME);
            boolean isWithPath = isEnable(map, WITH_PATH);

            String etype;
            if (map.hasKey(ETYPE)) {
                etype = map.getString(ETYPE);
            } else {
                // A missing etype defaults to the Action log type's name; an explicit one is
                // checked against the known type names below.
                etype = LogType.getName(LogType.Action);
            }

            Contracts.assertValid(LogType.type2NameMap.containsValue(etype));

            final HashMap<String, Object> otherParams = new HashMap<>();
            // Copies all keys, then drops the four control keys, so a map with the event id,
            // withPath true and roomId 5 leaves only roomId in info.
            ReadableMapConverter.fillMap(map, otherParams);

            otherParams.remove(EID);
            otherParams.remove(IS_REAL_TIME);
            otherParams.remove(WITH_PATH);
            otherParams.remove(ETYPE);

            TrackData trackData = genTrackData(id, etype, isWithPath, otherParams);
            // A null record means building it threw, so the event is dropped without notice;
            // isRealTime is passed to the tracker unchanged.
            if (trackData != null) {
                Trackers.getTracker().add(trackData, isRealTime);
            }
        }
    }

    /**
     * A missing key counts as false.
     */
    private static boolean isEnable(ReadableMap map, String key) {
        if (map.hasKey(key)) {
            return map.getBoolean(key);
        }
        return false;
    }

    private static TrackData genTrackData(@NonNull String id, String type, boolean withPath, Map<String, ?> otherParams) {
        TrackData trackData;
        try {
            // Any exception from the pool or the suppliers makes the method return null instead of
            // a partly filled record.
            trackData = TrackDataPool.acquire();
            trackData.info = otherParams;
            trackData.session = TrackSession.getSessionId();
            trackData.when = String.valueOf(System.currentTimeMillis());
            // mod is "1" while a page is visible and "0" otherwise; path stays empty unless
            // withPath was set.
            trackData.mod = TrackSession.hasVisiblePage() ? "1" : "0";
            trackData.eventId = id;
            trackData.type = type;
            trackData.logId = Trackers.logIdSupplier.get();
            trackData.path = withPath ? Trackers.pathSupplier.get() : "";
            trackData.userId = String.valueOf(Trackers.uidSupplier.get());
            // chk is computed from the record itself, so it has to stay after every other field
            // assignment.
            trackData.chk = Trackers.chkSupplier.call(trackData);

        } catch (Exception e) {
            trackData = null;
        }

        return trackData;
    }

}
