/*
 * Serializable carrier of a sub-resource reference (feed id, gif URL, user id, from, and three int
 * settings), filled either from the chat-layer class of the same name or through the constructors.
 */
package com.quavatro.cyvozo.business.room.entity;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubResModel implements Serializable {

	public String	feed_id;

	public String	gif_url;

	public String	uid;

	public String	from;
	
	 @SerializedName("bundle")
	public int	bundle;
	 @SerializedName("channel")
	public int	channel;
	 @SerializedName("bundle_effect_id")
	public int	bundle_effect_id;

	/**
	 * Copies all seven fields from the chat-layer SubResModel, so the two stay field-for-field
	 * alike; the argument must not be null.
	 */
	public void copyFrom(@NonNull com.quavatro.cyvozo.mechanism.servicecenter.chat.SubResModel sub) {
		this.feed_id = sub.feed_id;
		this.gif_url = sub.gif_url;
		this.uid = sub.uid;
		this.from = sub.from;
		
		this.bundle = sub.bundle;
		this.channel = sub.channel;
		this.bundle_effect_id = sub.bundle_effect_id;
	}
	
	
	public SubResModel() {
	};

	/**
	 * Leaves from null and bundle, channel and bundle_effect_id at 0.
	 */
	public SubResModel(String feed_id, String gif_url, String uid) {
		this.feed_id = feed_id;
		this.gif_url = gif_url;
		this.uid = uid;
	}
	
	public SubResModel(String feed_id, String gif_url, String uid,
			int bundle, int channel, int bundle_effect_id) {
		this.feed_id = feed_id;
		this.gif_url = gif_url;
		this.uid = uid;
		
		this.bundle = bundle;
		this.channel = channel;
		this.bundle_effect_id = bundle_effect_id;
	}

	@Override
	public String toString() {
		// The three int fields are left out of this text.
		return "SubResModel:feed_id=" + this.feed_id + ", gif_url=" + this.gif_url + ", uid=" + this.uid + ", from=" + this.from;
	}

}
