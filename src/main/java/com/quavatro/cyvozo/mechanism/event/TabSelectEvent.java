/*
 * Carries one public tab key string set by the constructor.
 */
package com.quavatro.cyvozo.mechanism.event;

public class TabSelectEvent {

	public String tabKey;

	public TabSelectEvent(String tabkey){
		this.tabKey = tabkey;
	}
}
