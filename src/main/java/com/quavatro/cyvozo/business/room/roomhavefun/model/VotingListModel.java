/*
 * Vote information for a room: title texts, status, several timing fields, the vote total, a
 * question image, the pendant label and the list of options.
 */
package com.quavatro.cyvozo.business.room.roomhavefun.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * 云播间投票信息
 *
 */

public class VotingListModel extends BaseModel {
    public int plugin_id;
    public int vote_status;
    public String title;//投票标题
    public String sub_title;//二级标题
    public int vote_time;
    public int pro_id;
    public int dis_time;
    public int interval_time;
    public String type_name;
    public int interval_type;
    public int vote_total;// 投票总和
    public int time_left;
    public int progress_style;
    public String pro_img;//问题图片 URL
    public String pro_label;// 挂件的文案
    public List<VotingListItemModel> vote_options;//投票选项列表
}
