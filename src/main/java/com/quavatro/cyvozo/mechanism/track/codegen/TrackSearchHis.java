package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 显示搜索框，并展示搜索历史记录
 **/
@Track(type = LogType.Click, eventId = "search_his", realTime = false)
public class TrackSearchHis implements ProguardKeep {
}
