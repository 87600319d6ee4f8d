package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

import java.util.List;

/**
 * 推荐卡片展示Track
 **/
@Track(type = LogType.Action, eventId = "rec_card_show", realTime = true)
public class TrackRecCardShow implements ProguardKeep {
    /**
     * infos 列表
     **/
    public List<Info> infos = null;
    /**
     * duration_ms 在视频流中停留的时间(ms), 如：2422
     **/
    public String duration_ms = "";
    /**
     * tab_key 列表tab的key，比如 recommend
     **/
    public String tab_key = "";
    /**
     * city 进入直播间的城市, dst_city
     **/
    public String city = "";

    /**
     * One entry of TrackRecCardShow's infos list, one per card shown. It is static, so it can be
     * created without an outer instance. All fields start as empty strings rather than null.
     * Numbers such as page, pos and live_type are carried as strings, so callers convert them: the
     * second page is set as "2". The outer infos list itself starts as null.
     */
    public static class Info implements ProguardKeep {
        /**
         * obj_type 填充内容类型 live 直播间 naviLink 导航 mission 任务 gift_rank 礼物榜
         **/
        public String obj_type = "";
        /**
         * obj_id obj_type 为 live 时返回 live_id，其他返回固定值 total_rank 热门榜，amount_rank 榜单等
         **/
        public String obj_id = "";
        /**
         * obj_uid 内容对象的userid
         **/
        public String obj_uid = "";
        /**
         * obj_key live / naviLink / mission / gift_rank,音频值 audioLive / userHome
         **/
        public String obj_key = "";
        /**
         * live_type 直播是否是 连麦pk/危险pk/超级pk,0：普通直播 ;1：危险pk/天梯pk/断纽pk;比如:1
         **/
        public String live_type = "";
        /**
         * pos tab中的位置,如[0, 5]
         **/
        public String pos = "";
        /**
         * token 分页生成的token,如:“as6tv”
         **/
        public String token = "";
        /**
         * is_text  是否是文字
         **/
        public String is_text = "";
        
        /**
         * page 不等于0是代表 api分页, 1为第一页,2为第二页,依次累加
         **/
        public String page = "";
        
        /**
         * card_token 卡片的唯一标识
         **/
        public String card_token = "";
    }
}
