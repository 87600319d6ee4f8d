/*
 * Describes one purchasable guard option: its picture, diamond price, remaining time, a
 * client-side selected flag, and the privilege icons it unlocks. GuardBuyIconsView draws icon_show
 * and uses each detail_id to find the matching window details.
 */
package com.quavatro.cyvozo.business.room.guard.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

/**
 * 守护购买 每一项守护购买信息列表的obj
 */
public class GuardBuyTypeEntity implements ProguardKeep {

	/**
	 * 月类型
	 */
	public final static int TYPE_MONTH_GUARD = 100;
	public final static int TYPE_YEAR_GUARD = 300;
	public final static int TYPE_DAY_GUARD = 50;


	public String guard_pic;
	public long guard_gold;
	public ArrayList<WindowBindEntity> icon_show;
	public int guard_id;//购买守护类型
	public long residue_time;
	//自定义的是否选中
	public boolean selected;

	/**
	 * 关联的特权窗口信息obj
	 */
	public static class WindowBindEntity implements ProguardKeep {
		public String title;
		public String icon;
		public int detail_id;
	}
}
