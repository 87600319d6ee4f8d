/*
 * Response wrapper for getGuardBuyPage; the page payload sits in data.
 */
package com.quavatro.cyvozo.business.room.guard.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 守护购买 页面信息请求 返回类封装解析
 */
public class GuardBuyServerEntity extends BaseModel {

	public GuardBuyDataEntity data;

}
