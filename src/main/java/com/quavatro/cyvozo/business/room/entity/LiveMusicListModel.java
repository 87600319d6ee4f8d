/*
 * Holds the songs of one music category, identified by classify_id, in children.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * @Descrip: 音乐返回model
 */

public class LiveMusicListModel extends BaseModel {
    public int classify_id;
    public List<LiveMusicModel> children;
}
