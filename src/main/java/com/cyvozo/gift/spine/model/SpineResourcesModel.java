/*
 * Spine counterpart of SVGAResourceModel: the extra JSON becomes a plain GiftExtraModel on first
 * request and is cached, and type() sends the resource to spine playback.
 */
package com.cyvozo.gift.spine.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.cyvozo.gift.resource.GiftResourceModel;

public class SpineResourcesModel extends GiftResourceModel<GiftExtraModel> {

    /**
     * Double-checked caching: the unsynchronized read skips the lock once the model is parsed, and
     * volatile publishes the fully built object to other threads.
     */
    private volatile GiftExtraModel model = null;

    @Override
    public GiftExtraModel getExtraModel() {
        if (null == model) {
            synchronized (this) {
                // A null extra makes the parse return null, so nothing is cached and the next call
                // parses again.
                if (null == model) {
                    model = parseEffectModel(extra);
                }
            }
        }
        return model;
    }

    /**
     * Reads type as an int and zip_url and md5 as strings; for example, {"type":3} yields type 3,
     * with zipUrl and md5 left at their defaults.
     */
    private GiftExtraModel parseEffectModel(JsonObject json) {
        if (null == json) return null;
        GiftExtraModel info = new GiftExtraModel();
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
        return "SpineResourcesModel{" +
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
        // Always SPINE_GIFT_RESOURCE whatever aid is; any type other than SVGA_RESOURCE goes to
        // spine playback.
        int int2Residts = SPINE_GIFT_RESOURCE;
        if (aid == 101) {
            int2Residts = SPINE_GIFT_RESOURCE;
        }
        return int2Residts;
    }
}
