/*
 * Guard list payload: the member list and count, the viewer's own entry, and the entry-point texts
 * and link. The header view compares a type value with TYPE_NEED_BUY to decide whether to add
 * remaining days.
 */
package com.quavatro.cyvozo.business.room.guard.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;

/**
 * 守护榜data obj
 */

public class GuardUserListDataEntity implements ProguardKeep {
	public final static int TYPE_NEED_BUY = 1;//1.去购买
	public final static int TYPE_NEED_CONTINUE = 3;//3.过期，去续费

	public String left_content;//进入守护设置
	public String right_content;//进入守护设置
	public String guard_manager_link;//进入守护设置跳转url
	public int type;//进入守护的类型，1.未购买，3.过期

	public GuardUserEntity my_guard_info;
	public int count;//人数
	public List<GuardUserEntity> guard_list;//守护成员


}
