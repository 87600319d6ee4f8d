/*
 * Gift resource that parses its extra JSON into an SVGAResourceInfo on the first getExtraModel
 * call and caches the result, while type() sends the resource to SVGA playback.
 */
package com.cyvozo.gift.spine.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.cyvozo.gift.resource.GiftResourceModel;

public class SVGAResourceModel extends GiftResourceModel<SVGAResourceInfo> {

    /**
     * volatile plus the second check inside the lock lets concurrent first callers parse only
     * once, and all of them see the finished object.
     */
    private volatile SVGAResourceInfo model = null;

    @Override
    public SVGAResourceInfo getExtraModel() {
        if (null == model) {
            synchronized (this) {
                if (null == model) {
                    // When extra is null the parse yields null, so model stays null and every
                    // later call takes the lock and parses again.
                    model = parseEffectModel(extra);
                }
            }
        }
        return model;
    }

    /**
     * Copies type, zip_url and md5 when present and leaves missing keys at their defaults; a value
     * Gson cannot read as an int or a string, such as "type":"abc", throws out of getExtraModel.
     */
    private SVGAResourceInfo parseEffectModel(JsonObject json) {
        if (null == json) return null;
        SVGAResourceInfo info = new SVGAResourceInfo();
        JsonElement type = json.get("type");
        if (null != type) {
            info.type = type.getAsInt();
        }
        JsonElement zipUrl = json.get("zip_url");
        if (null != zipUrl) {
            info.zipUrl = zipUrl.getAsString();
        }
        JsonElement md5 = json.get("md5");
        if (null != md5) {
            info.md5 = md5.getAsString();
        }

        return info;
    }


    @Override
    public String toString() {
        return "SVGAResourceModel{" +
                "animation_id=" + animation_id +
                ", extra=" + extra +
                ", pic='" + pic + '\'' +
                ", gif='" + gif + '\'' +
                ", link='" + link + '\'' +
                ", aid=" + aid +
                ", id=" + id +
                '}';
    }

    @Override
    public int type() {
        // Always SVGA_RESOURCE whatever aid is; it routes the gift to SVGA playback.
        int int2Residts = SVGA_RESOURCE;
        if (aid == 106) {
            int2Residts = SVGA_RESOURCE;
        }
        return int2Residts;
    }
}
