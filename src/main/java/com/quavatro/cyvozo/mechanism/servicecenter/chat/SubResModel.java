package com.quavatro.cyvozo.mechanism.servicecenter.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The extra resource a gift message carries (a short video feed's gif, or an effect bundle), as the
 * service center hands it between modules; the room copies it with copyFrom.
 */
public class SubResModel implements Serializable {
    public String feed_id;
    public String gif_url;
    public String uid;
    public String from;
    @SerializedName("bundle")
    public int bundle;
    @SerializedName("channel")
    public int channel;
    @SerializedName("bundle_effect_id")
    public int bundle_effect_id;

    public SubResModel() {
    }

    public SubResModel(String feed_id, String gif_url, String uid, int bundle, int channel, int bundle_effect_id) {
        this.feed_id = feed_id;
        this.gif_url = gif_url;
        this.uid = uid;
        this.bundle = bundle;
        this.channel = channel;
        this.bundle_effect_id = bundle_effect_id;
    }
}
