/*
 * Discount data for the guard purchase page: a rate and its display text.
 */
package com.quavatro.cyvozo.business.room.guard.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * 守护购买折扣信息obj
 */
public class GuardBuyDiscountEntity implements ProguardKeep {


	public float rate;//折扣信息
	public String text;//折扣描述信息


}
