/*
 * Response wrapper for getGuardUserList; the list payload sits in data.
 */
package com.quavatro.cyvozo.business.room.guard.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 *  守护榜请求返回
 */

public class GuardUserListServerEntity extends BaseModel {

	public GuardUserListDataEntity data;

}
