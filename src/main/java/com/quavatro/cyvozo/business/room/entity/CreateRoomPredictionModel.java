/*
 * Carries one preview title, bound by Gson to the JSON key preview_title.
 */
package com.quavatro.cyvozo.business.room.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class CreateRoomPredictionModel extends BaseModel {
    @SerializedName("preview_title")
    public String preview_title;
}
