/*
 * Gson-mapped resource list. common_resource holds items whose res_type and bz_type decide how
 * EnterRoomResManager treats the pic string.
 */
package com.cyvozo.gift.enterroom.manager;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class EnterRoomResListModel extends BaseModel {
    @SerializedName("common_resource")
    public ArrayList<ResItem> common_resource;

    /**
     * res_id is the key used by every cache map, and pic is either an image URL or a download
     * link, depending on the type pair.
     */
    public class ResItem {
        @SerializedName("res_id")
        public int resId;
        @SerializedName("bz_type")
        public int bzType;
        @SerializedName("res_type")
        public int resType;
        @SerializedName("pic")
        public String pic;

        @Override
        public String toString() {
            // Produces, for example, EnterRoomResModel{res_id=7, bz_type=1, res_type=3,
            // pic='a.zip'}.
            StringBuilder builder = new StringBuilder();
            builder.append("EnterRoomResModel");
            builder.append("{");
            builder.append("res_id=").append(resId);
            builder.append(", bz_type=").append(bzType);
            builder.append(", res_type=").append(resType);
            builder.append(", pic=").append("'").append(pic).append("'");
            builder.append("}");
            return builder.toString();
        }
    }
}
