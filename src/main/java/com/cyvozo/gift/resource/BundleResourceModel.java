package com.cyvozo.gift.resource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A gift bundle's look in the continuous gift banner: its background picture.
 */
public class BundleResourceModel implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("background")
    public String background;
}
