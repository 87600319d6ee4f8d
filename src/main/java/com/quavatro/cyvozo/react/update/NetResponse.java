/*
 * Gson model of the update-check reply. Its "body" object carries the server's newest bundle
 * version, the download url, the md5 and the bridge version that bundle needs.
 */
package com.quavatro.cyvozo.react.update;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

class NetResponse extends BaseModel implements ProguardKeep {

    @SerializedName("body")
    BundleInfo bundleInfo = new BundleInfo();

    @Override
    public String toString() {
        return "NetResponse{" +
                "bundleInfo=" + bundleInfo +
                '}';
    }

    static class BundleInfo implements ProguardKeep {
        @SerializedName("rn_version")
        int bundleVersion = -1;
        @SerializedName("url")
        String url = "";
        @SerializedName("md5")
        String md5 = "";
        @SerializedName("bridge_version")
        int bridgeVersion = -1;

        @Override
        public String toString() {
            return "BundleInfo{" +
                    "bundleVersion=" + bundleVersion +
                    ", url='" + url + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", bridgeVersion=" + bridgeVersion +
                    '}';
        }
    }
}
