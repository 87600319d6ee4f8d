/*
 * Wraps one LiveModel in a public field set by the constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LiveModelEvent {

	public LiveModel liveModel;

	public LiveModelEvent(LiveModel liveModel) {
		this.liveModel = liveModel;
	}

}
