/*
 * Gson-mapped response body for an access check on a tab: a has_right flag plus a nested extra
 * object carrying a pub_url string. PreviewRepositoryImpl.getIdentify hands it to its callback.
 */
package com.quavatro.cyvozo.business.tab.livepreview.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;

public class IDentifyModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("has_right")
    public boolean has_right;
    @SerializedName("extra")
    public ExtraModel extra;

    public static class ExtraModel implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("pub_url")
        public String pub_url;
    }
}
