package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

import java.util.List;

/**
 * 滑动直播列表页面结束
 **/
@Track(type = LogType.Action, eventId = "live_show", realTime = true)
public class TrackLiveShow implements ProguardKeep {
    /**
     * infos 展示记录列表
     **/
    public List<Info> infos = null;
    /**
     * duration_ms 停留时长(ms)
     **/
    public String duration_ms = "";
    /**
     * tab_key 列表tab的key，比如 recommend
     **/
    public String tab_key = "";
    /**
     * fsex filter_sex 筛选的性别,比如 0: 无所谓 1:他们 2:她们
     **/
    public String fsex = "";
    /**
     * fcity filter_city 筛选的城市, 无筛选，设为空值
     **/
    public String fcity = "";

    /**
     * One entry of TrackLiveShow's infos list. It is static, so entries can be built without a
     * TrackLiveShow instance. Every field starts as an empty string, not null, so a field left
     * unset stays empty. Numeric values such as pos, sub_pos and distance are also held as
     * strings.
     */
    public static class Info implements ProguardKeep {
        /**
         * live_id live表中的主键，比如：1498145192-29697992
         **/
        public String live_id = "";
        /**
         * live_uid 与uid对应，比如 1050134893
         **/
        public String live_uid = "";
        /**
         * pos tab中的位置，如[0, 5]
         **/
        public String pos = "";
        /**
         * token 分页生成的token，如:“as6tv”
         **/
        public String token = "";
        /**
         * subkey 子key
         **/
        public String subkey = "";
        /**
         * sub_pos 子位置
         **/
        public String sub_pos = "";
        /**
         * distance 距离
         **/
        public String distance = "";
        /**
         * sex 性别
         **/
        public String sex = "";
        /**
         * city 城市
         **/
        public String city = "";
    }
}
