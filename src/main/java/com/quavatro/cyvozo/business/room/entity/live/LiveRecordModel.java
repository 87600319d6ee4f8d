/*
 * Plain data holder for one recorded broadcast: public fields for its playback, cover, creator,
 * timing and audience figures, with no methods, so callers read and write the fields directly.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LiveRecordModel extends BaseModel {

    public String id;
    public int creator;
    public String record_url;//播放地址
    public String image;
    public String name;
    public int source;
    public String create_time;
    public String city;
    public int record_seconds;
    public int online_users;
    public String share_addr;
    public String buz_addr;
    public int rotate;         // 0 : 横屏, 1 : 竖屏
    public String stream_addr; // rtmp url
    public String buz_url;
}
