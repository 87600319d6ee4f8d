/*
 * Single completion notice a panel sends, which the container relays outward.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

public interface InputPanelCallback {
	void  onDone();
}
