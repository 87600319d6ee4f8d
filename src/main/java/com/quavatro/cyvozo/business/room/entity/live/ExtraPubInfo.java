/*
 * BaseModel response carrying portrait strings, a background color, channel name, text and an
 * online count.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class ExtraPubInfo extends BaseModel {
	
	public ArrayList<String> portraits;
	
	public String bg_color;
	
	public String channel_name;
	
	public String text;
	
	public int online_nums;

}
