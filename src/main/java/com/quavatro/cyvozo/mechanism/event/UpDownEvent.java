/*
 * Holds one boolean that is fixed at construction and read through isUp.
 */
package com.quavatro.cyvozo.mechanism.event;

public class UpDownEvent {

	private boolean up;

	public UpDownEvent(boolean isUp){
		up = isUp;
	}

	public boolean isUp(){
		return up;
	}

}
