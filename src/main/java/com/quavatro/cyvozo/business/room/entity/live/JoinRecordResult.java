/*
 * BaseModel response carrying a single int field, stat.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class JoinRecordResult extends BaseModel {

	private static final long	serialVersionUID	= 1L;
	public int	stat;

}
