/*
 * Visit event oper_card_show with realTime false; top-level String fields sit beside a list of
 * nested Info entries.
 */
package com.quavatro.cyvozo.mechanism.track.codegen;

import java.util.ArrayList;
import java.util.List;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Visit, eventId = "oper_card_show", realTime = false)
public class TrackOperCardShow implements ProguardKeep {
    public String pos = "";
    public String tab_key = "";
    public String duration_ms = "";
    public String page_key = "";
    /**
     * Begins as an empty ArrayList, so entries can be added directly; if none are added, the list
     * stays empty.
     */
    public List<Info> infos = new ArrayList<>();
    public String load_type = "";
    public String city = "";
    public String gender = "";

    /**
     * One entry of infos; its pos is separate from the outer pos field.
     */
    public static class Info implements ProguardKeep {
        public String obj_type = "";
        public String pos = "";
        public String card_token = "";
        public String obj_id = "";
        public String token = "";
        public String live_type = "";
        public String obj_uid = "";
        public String obj_key = "";
    }
}
