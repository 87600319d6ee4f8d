package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 显示搜索框，并展示搜索历史记录
 **/
@Track(realtime = false, eventKey = "search_his", withSession = false, logType = LogType.Click)
public class TrackSearchHis implements ProguardKeep {
}
