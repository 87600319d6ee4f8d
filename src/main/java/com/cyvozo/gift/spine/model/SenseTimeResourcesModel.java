package com.cyvozo.gift.spine.model;

import com.google.gson.JsonObject;
import com.google.gson.k;
import com.cyvozo.gift.resource.GiftResourceModel;

public class SenseTimeResourcesModel extends GiftResourceModel<SenseTimeResourceExtraModel> {
    private volatile SenseTimeResourceExtraModel model = null;

    @Override
    public SenseTimeResourceExtraModel getExtraModel() {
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
        k type = json.b("type");
        if (type != null) {
            model.type = type.f();
        }
        k url = json.b("zip_url");
        if (url != null) {
            model.zipUrl = url.c();
        }
        k md5 = json.b("md5");
        if (md5 != null) {
            model.md5 = md5.c();
        }

        if (model.type == 5) {
            k isAnimation = json.b("animation_time");
            if (isAnimation != null) {
                model.animationTime = isAnimation.f();
            }

            k hintUrl = json.b("gesturePrompt_url");
            if (hintUrl != null) {
                model.gesturePromptUrl = hintUrl.c();
            }
        }
        return model;
    }

}
