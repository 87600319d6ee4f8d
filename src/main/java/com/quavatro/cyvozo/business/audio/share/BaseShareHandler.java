/*
 * Abstract message listener for share handlers; it holds the audio room fragment it was built with
 * and a platform name that starts empty.
 */
package com.quavatro.cyvozo.business.audio.share;

import com.quavatro.cyvozo.business.audio.base.AudioLiveRoomBaseFragment;
import com.quavatro.cyvozo.mechanism.event.MessageListener;

public abstract class BaseShareHandler implements MessageListener{
	protected AudioLiveRoomBaseFragment fragment;
	public String platform = "";

	public BaseShareHandler(AudioLiveRoomBaseFragment fragment) {
		this.fragment = fragment;
	}

	protected void reportShare(String platform, String errmsg, String status) {
	}
}
