/*
 * Gson mapping for a preview-live update; its data object holds three integer fields read from
 * is_cancel, people and preview_id.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.google.gson.annotations.SerializedName;

/**
 * 更新预告直播状态
 */
public class LivePreModel extends BaseResponseModel {

    @SerializedName("data")
    public LivePreInfo data;

    public class LivePreInfo {

        @SerializedName("is_cancel")
        public int isCancel;    // 是否取消

        @SerializedName("people")
        public int peopleCount; // 预约人数

        @SerializedName("preview_id")
        public int previewId;
    }

}
