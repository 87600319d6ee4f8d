/*
 * Carries one public boolean touch flag set by the constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

public class TouchEvent {

	public boolean touch;

	public TouchEvent(boolean isTouch){
		touch = isTouch;
	}
}
