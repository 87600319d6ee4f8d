/*
 * One task entry from the task list response: name, begin and end text, banner image, detail link,
 * status and id.
 */
package com.quavatro.cyvozo.business.user.account.task;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class AnchorTaskModel extends BaseModel{
    public String detail_url;
    public int status;
    public String image;
    public String task_end;
    public String task_begin;
    public String task_name;
    public int task_id;
}
