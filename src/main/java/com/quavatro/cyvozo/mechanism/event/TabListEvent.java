/*
 * Pairs a list of TabCategory entries with a string key. The constructor stores the list reference
 * it is given, not a copy.
 */
package com.quavatro.cyvozo.mechanism.event;

import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;

import java.util.ArrayList;

public class TabListEvent {

	public ArrayList<TabCategory> tabs;
	public String key;
	
	public TabListEvent(ArrayList<TabCategory> tabs,String key){
		this.tabs = tabs;
		this.key = key;
	}
}
