package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

import java.util.List;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "home_rec_show", realTime = false)
public class TrackHomeRecommendShow implements ProguardKeep {

    /**
     * No initializer, so infos is null until the caller fills it.
     */
    public List<Info> infos;

    /**
     * live_id and live_uid start as null, unlike the other fields, which start as "".
     */
    public static class Info implements ProguardKeep {
        //code-prop-doc 直播id
        public String live_id;
        //code-prop-doc 主播id
        public String live_uid;

        //code-prop-doc 位置
        public String pos = "";
        //code-prop-doc 起始时间戳
        public String start = "";
        //code-prop-doc 结束时间戳
        public String end="";
        //code-prop-doc 起始时间
        public String stime = "";
        //code-prop-doc 结束时间
        public String etime = "";
        //code-prop-doc 直播名称
        public String room_title = "";
        //code-prop-doc 直播标签id
        public String tagid = "";
        //code-prop-doc 直播标签名
        public String tag_name = "";

    }
}
