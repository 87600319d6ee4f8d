/*
 * Wraps a single LiveNowPublishModel in the field live; toString embeds that model's own toString
 * output.
 */
package com.quavatro.cyvozo.business.shortvideo.livenet;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LiveNowPublishResultModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	public LiveNowPublishModel live;

	@Override
	public String toString() {
		return "LiveNowPublishResultModel [live=" + live + "]";
	}
}
