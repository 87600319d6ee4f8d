/*
 * Extends BaseModel with two track lists, tracks and music_list, plus has_more paging and a total
 * count.
 */
package com.quavatro.cyvozo.business.shortvideo.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class ShortVideoMusicResultModel extends BaseModel{

    public List<ShortVideoMusicModel> tracks;

    public List<ShortVideoMusicModel> music_list;

    /**
     * 是否有更多
     */
    public boolean has_more;
    public int total;

}
