/*
 * BaseModel response carrying an int silence value and a string addr.
 */
package com.quavatro.cyvozo.business.room.entity.live;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LiveOperAuthResultModel extends BaseModel {

	private static final long	serialVersionUID	= 1L;

	public int	silence;
	public String addr;
}
