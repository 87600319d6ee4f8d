package com.quavatro.cyvozo.business.user.account.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class InkeTaskResultModel extends BaseModel {


    /**
     * 获取墨客任务时间间隔
     */
    public static final String INKE_GET_TASK_TIME = "inke_get_task_time";

    /**
     * sp  -墨客任务白名单用户; the current uid is appended where the key is read or written
     */
    public static final String IS_INKE_TASK_WHITE_USER = "is_inke_task_white_user_";

    /**
     * 是否显示墨客任务小红点; the current uid is appended where the key is read or written
     */
    public static final String IS_RED_POINT_TASK_SHOW = "is_task_red_point_show_";

    @SerializedName("is_white_user")
    public boolean isWhiteTrue;

    @SerializedName("task_num")
    public int taskNum;

    @SerializedName("latest_time")
    public long lastTaskTime;

    @Override
    public String toString() {
        return "InkeTaskResultModel{" +
                "taskNum=" + taskNum +
                ", isWhiteTrue=" + isWhiteTrue +
                '}';
    }
}
