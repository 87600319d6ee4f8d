/*
 * Gson-mapped body of a preview list response: the preview entries, an extra object holding a
 * detail_url, and a tab_open flag. Both loader implementations deliver it to their callbacks.
 */
package com.quavatro.cyvozo.business.tab.livepreview.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class LivePreviewListModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    /**
     * Gson leaves this null when the JSON has no preview_list key, so readers should not assume a
     * list.
     */
    @SerializedName("preview_list")
    public ArrayList<LivePreviewModel> preview_list;
    @SerializedName("extra")
    public ExtraModel extra;
    @SerializedName("tab_open")
    public boolean tab_open;

    public static class ExtraModel implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("detail_url")
        public String detail_url;
    }
}
