/*
 * Holds the guard purchase page payload: the buyer's name, portrait and diamond balance, guard
 * status and type, a discount, the purchasable guard options and the privilege window details.
 */
package com.quavatro.cyvozo.business.room.guard.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

/**
 * 守护购买页面数据obj
 */

public class GuardBuyDataEntity implements ProguardKeep {
	public final static int TYPE_NEED_BUY = 1;//1=没守护，去购买
	public final static int TYPE_NEED_CONTINUE = 3;//3=守护过期,去续费

	public String desc;//守护追加描述
	public String nick;//用户名称
	public String portrait;//头像

	public long my_gold;//用户钻石数
	public boolean is_guard;//自己是否已经在守护名单里面
	public int guard_type;//守护类型
	public GuardBuyDiscountEntity discount;//折扣信息

	public ArrayList<GuardBuyTypeEntity> guard_time;//购买守护列表
	/**
	 * GuardBuyIconsView matches these entries by id against the detail_id of a tapped icon.
	 */
	public ArrayList<GuardBuyWindowEntity> rights_pic;//窗口权利相关


}
