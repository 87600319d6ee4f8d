/*
 * Snapshot of a live room's state: version, stream and mic status, the mic list and link settings,
 * mute and guessing flags, game video lines and voice game details.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;
import com.quavatro.cyvozo.business.room.link.entity.LiveLineModel;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class LiveStatModel extends BaseModel {
    public long version; //!< 版本号
    public int alive = -1; //!< 断开时server已开始推流 0 - 否 1 - 是 -1-未知
    /**
     * Starts at -1, as alive does, so a value never assigned stays distinct from a received 0.
     */
    public int status = -1;
    public List<LiveLinkModel> mker; //当前在麦上的人员列表
    public int link_type; //连麦模式
    public int request_num; // 连麦列表人数
    public int mute;//主播禁麦状态：0不禁麦，1已禁麦
    public int guess_stat;//竞猜状态：0关，1开
    public List<LiveLineModel> game_video_lines;
    public LinkSpeakGameEntity link_game_info;//语音游戏实体
}
