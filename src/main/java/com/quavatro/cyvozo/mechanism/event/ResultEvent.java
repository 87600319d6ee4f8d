/*
 * Carries a single public success flag set by the constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

public class ResultEvent {

	public boolean success;

	public ResultEvent(boolean success){
		this.success = success;
	}
}
