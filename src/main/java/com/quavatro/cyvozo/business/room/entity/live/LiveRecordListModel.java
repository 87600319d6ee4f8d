/*
 * BaseModel response holding a list of LiveModel entries under records.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

public class LiveRecordListModel extends BaseModel {

	private static final long			serialVersionUID	= 1L;

	public ArrayList<LiveModel>	records;
}
