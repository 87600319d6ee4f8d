/*
 * Maps a JSON object holding an href string and an int enabled value.
 */
package com.cyvozo.gift.bizcontrol.entity;

import com.google.gson.annotations.SerializedName;

public class MyGiftPackageConf {
    @SerializedName("href")
    public String href;
    @SerializedName("enabled")
    public int enabled;
}
