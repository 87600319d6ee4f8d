/*
 * Carries one public boolean show flag set by the constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

public class ShowEvent {

	public boolean show;

	public ShowEvent(boolean isShow){
		show = isShow;
	}
}
