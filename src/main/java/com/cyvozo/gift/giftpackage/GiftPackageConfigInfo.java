/*
 * Gson-mapped image, link, timing and size values for a room gift package; the view scales
 * bk_width and bk_height by the narrower screen side divided by base_width.
 */
package com.cyvozo.gift.giftpackage;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class GiftPackageConfigInfo extends BaseModel {
    @SerializedName("gif")
    public String gif;

    @SerializedName("img")
    public String img;

    @SerializedName("href")
    public String href;

    @SerializedName("href_title")
    public String href_title;

    /**
     * The view subtracts server_time from end_time and treats the gap as seconds until the package
     * is hidden.
     */
    @SerializedName("server_time")
    public long server_time;

    @SerializedName("end_time")
    public long end_time;

    /**
     * 礼物包组图片参数默认值
     */
    @SerializedName("base_height")
    public int base_height;

    @SerializedName("base_width")
    public int base_width;

    /**
     * 礼物包图片大小参数
     */
    @SerializedName("bk_height")
    public int bk_height;

    @SerializedName("bk_width")
    public int bk_width;
}
