/*
 * Parses a gift resource's JSON extra into a SenseTimeResourceExtraModel on first request and
 * caches it, and maps the resource's aid to a type code.
 */
package com.cyvozo.gift.spine.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.cyvozo.gift.resource.GiftResourceModel;

public class SenseTimeResourcesModel extends GiftResourceModel<SenseTimeResourceExtraModel> {
    /**
     * volatile so the double-checked lock in getExtraModel publishes a fully built model to other
     * threads.
     */
    private volatile SenseTimeResourceExtraModel model = null;

    @Override
    public SenseTimeResourceExtraModel getExtraModel() {
        // When extra is null the parse returns null, so this check stays true and every call
        // re-enters the lock and parses again.
        if (model == null) {
            synchronized (this) {
                if (model == null) {
                    model = parseEffectModel(extra);
                }
            }
        }
        return model;
    }

    @Override
    public int type() {
        // Any aid other than 104 yields 5; for example aid 104 gives 4, while 105 and 300 both
        // give 5.
        int ret = 5;
        if (this.aid == 104) {
            ret = 4;
        } else if (this.aid == 105) {
            ret = 5;
        }

        return ret;
    }

    private SenseTimeResourceExtraModel parseEffectModel(JsonObject json) {
        if (json == null) {
            return null;
        }
        SenseTimeResourceExtraModel model = new SenseTimeResourceExtraModel();
        // Missing keys are skipped, leaving field defaults; a present value that is not a number
        // makes getAsInt throw.
        JsonElement type = json.get("type");
        if (type != null) {
            model.type = type.getAsInt();
        }
        JsonElement url = json.get("zip_url");
        if (url != null) {
            model.zipUrl = url.getAsString();
        }
        JsonElement md5 = json.get("md5");
        if (md5 != null) {
            model.md5 = md5.getAsString();
        }

        // Only type 5 reads animation_time and gesturePrompt_url; other types leave animationTime
        // at 0 and gesturePromptUrl null.
        if (model.type == 5) {
            JsonElement isAnimation = json.get("animation_time");
            if (isAnimation != null) {
                model.animationTime = isAnimation.getAsInt();
            }

            JsonElement hintUrl = json.get("gesturePrompt_url");
            if (hintUrl != null) {
                model.gesturePromptUrl = hintUrl.getAsString();
            }
        }
        return model;
    }

}
