/*
 * Holds the user rights reply, keeping the fans manager entry as raw JSON and reading its url only
 * when asked.
 */
package com.quavatro.cyvozo.business.user.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 用户权益返回model
 */
public class FansEnterResultModel extends BaseModel {
    public Rights rights;

    public class Rights extends BaseModel {
        public JsonObject fans_manager_entry;

        public String getFansEnterUrl() {
            // With no entry object there is no url to read, so null is returned.
            if (fans_manager_entry == null) {
                return null;
            }
            JsonElement urlV = fans_manager_entry.get("url");
            return urlV.getAsString();
        }
    }

}
