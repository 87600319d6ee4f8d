/*
 * Builds a gift resource extra model from a Gson JSON object, copying its type, webp_url and md5
 * values when present.
 */
package com.cyvozo.gift.continuegift;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class GiftResourceExtraModel extends BaseModel {
    public int type;
    public String webp_url;
    public String md5;

    /**
     * Returns null for a null object; each key missing from the object leaves its field at the
     * default, so type stays 0 and the strings stay null.
     */
    public static GiftResourceExtraModel parseEffectModel(JsonObject object) {
        if (object == null) {
            return null;
        }
        GiftResourceExtraModel extraModel = new GiftResourceExtraModel();
        JsonElement tmpElem = object.get("type");
        if (tmpElem != null) {
            extraModel.type = tmpElem.getAsInt();
        }
        tmpElem = object.get("webp_url");
        if (tmpElem != null) {
            extraModel.webp_url = tmpElem.getAsString();
        }
        tmpElem = object.get("md5");
        if (tmpElem != null) {
            extraModel.md5 = tmpElem.getAsString();
        }
        return extraModel;
    }
}
