/*
 * BaseModel response wrapping a HomeRecChannel under its data field.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecChannel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LiveChannelInfo extends BaseModel {
	public HomeRecChannel data;
}
