package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * Tasks left in the task centre.
 */
public class TaskCenterSurplusModel extends BaseModel {
}
