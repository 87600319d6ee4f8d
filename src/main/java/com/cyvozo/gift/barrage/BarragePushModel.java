/*
 * Server push data that styles a barrage: background colours for head, body, tail and border, a
 * rank icon flag, a style template and an upstart icon flag. toString covers only the colour and
 * rank-icon fields.
 */
package com.cyvozo.gift.barrage;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 服务端的弹幕Push格式
 */
public class BarragePushModel extends BaseModel {
	public String bg_head_color;
	public String bg_body_color;
	public String bg_tail_color;
	public String bg_border_color;
	public int show_rank_icon;

    public int style_template;//弹幕的样式
    public int upstart_icon;

    @Override
	public String toString() {
		return "BarragePushModel{" +
				"bg_head_color='" + bg_head_color + '\'' +
				", bg_body_color='" + bg_body_color + '\'' +
				", bg_tail_color='" + bg_tail_color + '\'' +
				", bg_border_color='" + bg_border_color + '\'' +
				", show_rank_icon=" + show_rank_icon +
				'}';
	}
}
