/*
 * Response model for getGuardBuyId; its id field holds the string id the server returns.
 */
package com.quavatro.cyvozo.business.room.guard.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 守护ID信息
 */
public class GuardBuyIDEntity extends BaseModel {
	public String id;//获取守护ID


}
