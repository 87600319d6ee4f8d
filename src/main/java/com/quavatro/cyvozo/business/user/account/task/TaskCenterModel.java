/*
 * Response body of the task list request, holding its task entries.
 */
package com.quavatro.cyvozo.business.user.account.task;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class TaskCenterModel extends BaseModel{
    public ArrayList<AnchorTaskModel> tasks;
}
