/*
 * Gson-mapped, Serializable record of the viewer's guard relation to the current room, holding an
 * integer flag read from is_guard and a link read from href.
 */
package com.quavatro.cyvozo.common.plugin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 和当前房间守护关系
 */
public class GuardRelation implements Serializable {
	/**
	 * 是否是当前房间守护
	 */
	@SerializedName("is_guard")
	private int is_guard;

	/**
	 * 守护推荐的buzurl
	 */
	@SerializedName("href")
	private String href;

	/**
	 * Returns the raw integer from the JSON, with no conversion to a boolean here.
	 */
	public int getIs_guard() {
		return is_guard;
	}

	public void setIs_guard(int is_guard) {
		this.is_guard = is_guard;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

}
