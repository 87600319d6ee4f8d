/*
 * Click event apply_medal_banner_click, flagged realTime = false; it has no fields, so only the
 * event itself is recorded.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

@Track(type = LogType.Click, eventId = "apply_medal_banner_click", realTime = false)
public class TrackApplyMedalBannerClick implements ProguardKeep {
}
