/*
 * Non-real-time Click event feed_animation_selected; its id and make_stage fields start as empty
 * strings, never null.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "feed_animation_selected", realTime = false)
public class TrackFeedAnimationSelected implements ProguardKeep {
    public String id = "";
    public String make_stage = "";
}
