/*
 * Holds a channel host's income figures: audience count, new points and new fans.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Channel 主播镭豆收入信息
 */
public class ChannelLiveIncomModel extends BaseModel {
    public int audience_num; //观看数
    public int new_point;//新增镭豆数
    public int new_fans_num;//新增粉丝
}
