package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

/**
 * 推荐卡片点击
 **/
@Track(type = LogType.Click, eventId = "rec_card_click", realTime = false)
public class TrackRecCardClick implements ProguardKeep {
    /**
     * tab_key key:recommend,直播tab的key  recommend 全部，follow 关注，activity 实验动作 ， nearby 附近，essence 精华  ，recmm 王牌推荐
     **/
    public String tab_key = "";
    /**
     * city 进入直播间的城市, dst_city
     **/
    public String city = "";
    /**
     * gender 实际进入直播间的性别，如: 1
     **/
    public String gender = "";
    /**
     * obj_type 填充内容主播的在的直播间 live 直播间 naviLink 导航 mission 任务 gift_rank 礼物榜
     **/
    public String obj_type = "";
    /**
     * obj_id obj_type 值 type_live 返回值 live_id，其他返回固定值 total_rank 热门榜，amount_rank 榜单等
     **/
    public String obj_id = "";
    /**
     * obj_uid 点击卡片的对象的userid
     **/
    public String obj_uid = "";
    /**
     * obj_key 点击卡片 obj_type 值live/naviLink/mission/gift_rank,音频值 audioLive / userHome
     **/
    public String obj_key = "";
    /**
     * pos 点击卡片 位置
     **/
    public String pos = "";
    /**
     * token 用作搜索追踪字段 与业务无关
     **/
    public String token = "";
    /**
     * title mission  的title
     **/
    public String title = "";
    
    /**
     * card_token 卡片的唯一标识
     **/
    public String card_token = "";
}
