/*
 * Enumerates event log types and maps each one to the lower-case name written into TrackData.type.
 */
package com.quavatro.inke.base.track;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.Map;

public enum LogType implements ProguardKeep {
    Click, Visit, Basic, Quality, Action, Batch, Other;

    /**
     * Fixed lookup table with one entry per constant. A new constant needs an entry here, or
     * getName has no name for it.
     */
    public static final Map<LogType, String> type2NameMap = CollectionUtils.toMap(
            CollectionUtils.entry(Click, "click"),
            CollectionUtils.entry(Visit, "visit"),
            CollectionUtils.entry(Basic, "basic"),
            CollectionUtils.entry(Quality, "quality"),
            CollectionUtils.entry(Action, "action"),
            CollectionUtils.entry(Batch, "batch"),
            CollectionUtils.entry(Other, "other")
    );

    /**
     * Returns the mapped name, e.g. Batch gives "batch".
     */
    public static String getName(LogType type) {
        return type2NameMap.get(type);
    }
}
