package com.quavatro.cyvozo.mechanism.track.codegen;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;

//用于自动生成代码
@Track(type = LogType.Action, eventId = "live_view", realTime = true)
public class TrackLiveView implements ProguardKeep {
    //code-prop-doc 直播ID
    public String live_id = "";
    //code-prop-doc 虚拟展示ID
    public String show_id = "";
    //code-prop-doc 主播ID
    public String live_uid = "";
    //code-prop-doc 入口
    public String enter = "";
    //code-prop-doc 房间类型
    public String live_type = "";
    //code-prop-doc 时间戳
    public String timestamp = "";
    //code-prop-doc 播放动作
    public String action = "";
    //code-prop-doc token
    public String token = "";
    //code-prop-doc 距离
    public String distance = "";
    //code-prop-doc 过滤条件
    public String fliter = "";
    //code-prop-doc 推荐语
    public String rec_text = "";
    //code-prop-doc card_token
    public String card_token = "";
    //code-prop-doc 位置
    public String pos = "";

    //code-prop-doc 房主id
    public String owner_id = "";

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
    public String turn_pos = "";
    public String pre_pos = "";
}
