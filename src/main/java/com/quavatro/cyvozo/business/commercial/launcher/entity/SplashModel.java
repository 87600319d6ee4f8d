/*
 * One splash record as parsed by Gson and cached to disk, either an image or a video shown at
 * launch.
 */
package com.quavatro.cyvozo.business.commercial.launcher.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SplashModel implements Serializable {
    /**
     * These type values match the cases in SplashManager.showCurrent; any other value is shown as
     * an image.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public String img;
    public String url;
    /**
     * d_start and d_end are compared against the current time in seconds since the epoch, with
     * both ends exclusive.
     */
    public int d_start;
    public int d_end;
    public String city;
    /**
     * Passed unchanged in the video load event; it is not used for image splashes.
     */
    public int delay = 3000;
    public boolean skip;
    @SerializedName("video")
    public String video;
    @SerializedName("type")
    public int type;
    public String image_stats;
    public String link_stats;
    public String deeplink_url;

    public SplashModel() {
    }

    @Override
    public String toString() {
        return "SplashModel{img='" + this.img + '\'' + ", url='" + this.url + '\'' + ", d_start=" + this.d_start + ", d_end=" + this.d_end + ", city='" + this.city + '\'' + ", delay=" + this.delay + ", skip=" + this.skip + ", video='" + this.video + '\'' + ", type=" + this.type + ", image_stats='" + this.image_stats + '\'' + ", link_stats='" + this.link_stats + '\'' + ", deeplink_url='" + this.deeplink_url + '\'' + '}';
    }
}
