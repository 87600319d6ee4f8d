/*
 * Contract each room input panel meets: it takes a live model, can be closed and reports
 * completion through a callback.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public interface InputPanel {
	void  setLiveModel(LiveModel model);
	void  close();
	void  setCallBack(InputPanelCallback callBack);
}
