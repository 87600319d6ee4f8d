/*
 * Gson-mapped spine description: header strings (action, timeout, version, haveoccasion) and a
 * param list. Each param entry carries names and ids, a texHead list, a spine bean with animation
 * and spine_name, and texMask data. isNeedHeaderIcon answers from the first param entry alone.
 */
package com.cyvozo.gift.spine.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class SpineHeadModel extends BaseModel {

    /**
     * All header values, timeout included, are kept as strings exactly as Gson reads them.
     */
    public @SerializedName("action") String action;
    public @SerializedName("timeout") String timeout;
    public @SerializedName("version") String version;
    public @SerializedName("haveoccasion") String haveoccasion;
    public @SerializedName("param") List<SpineTextHeadModel> param;

    /**
     * Looks at the first param entry only and returns true when it is non-null with a non-empty
     * texHead list. For example, param [{texHead: []}, {texHead: [x]}] gives false, and a null or
     * empty param also gives false.
     */
    public boolean isNeedHeaderIcon() {
        if (null != param && !param.isEmpty()) {
            SpineTextHeadModel spineTextHeadModel = param.get(0);
            if (null != spineTextHeadModel && null != spineTextHeadModel.texHead && !spineTextHeadModel.texHead.isEmpty()) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    public static class SpineTextHeadModel extends BaseModel {
        public @SerializedName("name") String name;
        public @SerializedName("id") String id;
        public @SerializedName("subType") String subType;
        public @SerializedName("loop") String loop;
        public @SerializedName("type") String type;
        public String resourcePath;
        public String resourceType;

        public @SerializedName("texHead") List<TexHeadBean> texHead;
        public @SerializedName("spine") SpineBean spine;
        public @SerializedName("texMask") String texMask;
        public List<TriggeredByBean> triggeredBy;

        public String texMaskSrcPath;

    }

    public static class TriggeredByBean extends BaseModel {
        public String category;
    }


    public static class TexHeadBean extends BaseModel {

        public @SerializedName("frame") FrameBean frame;
        public @SerializedName("id") String id;
        public String mask;
        public String frameName;
        public String spineName;
        public String boneName;

        public static class FrameBean extends BaseModel {

            /**
             * The frame size arrives as strings; readers must parse h and w themselves and handle
             * null when a key is missing.
             */
            public @SerializedName("h") String h;
            public @SerializedName("w") String w;
        }
    }

    public static class SpineBean extends BaseModel {

        public @SerializedName("animation") String animation;
        public @SerializedName("spine_name") String spine_name;
    }

    @Override
    public String toString() {
        return "SpineHeadModel{" +
                "action='" + action + '\'' +
                ", timeout='" + timeout + '\'' +
                ", version='" + version + '\'' +
                ", haveoccasion='" + haveoccasion + '\'' +
                ", param=" + param +
                '}';
    }
}
