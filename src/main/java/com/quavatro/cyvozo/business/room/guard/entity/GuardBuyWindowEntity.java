/*
 * Privilege window details keyed by id. When an icon is tapped, GuardBuyIconsView takes the first
 * text entry as the title and passes detail to the introduction dialog.
 */
package com.quavatro.cyvozo.business.room.guard.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 守护权利窗口信息obj,关联特权窗口信息
 */
public class GuardBuyWindowEntity implements ProguardKeep {

	public int id;

	public ArrayList<String> text;
	public WindowDetailEntity detail;


	public static class WindowDetailEntity implements ProguardKeep {
		public String des;
		public HashMap<String, String> window;
	}
}
