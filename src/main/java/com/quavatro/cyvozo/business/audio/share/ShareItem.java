/*
 * A share entry with a normal and a selected image and name. state picks which pair getImageId and
 * getName return, and each subclass supplies its action in perform.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.text.TextUtils;

public abstract class ShareItem {

	private int imageIdNormal;
	private int imageIdSelected;
	private String nameNormal;
	private String nameSelected;
	private boolean enabled = false;

	/** 0 normal , 1 selected */
	private int state = 1;

	/**
	 * Uses one name and one image for both states, so hasChanged returns false for such items.
	 */
	public ShareItem(String mShareNameStr, int mShareImageId) {
		this(mShareNameStr, mShareNameStr, mShareImageId, mShareImageId);
	}

	public ShareItem(String mShareNameStr, String mShareNameStr2,
			int mShareImageId, int mShareImageId2) {
		this.imageIdNormal = mShareImageId;
		this.imageIdSelected = mShareImageId2;
		this.nameNormal = mShareNameStr;
		this.nameSelected = mShareNameStr2;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * && binds tighter than ||, so this is true if the images differ, or if the normal name is
	 * non-empty and differs from the selected one. For example, images 3 and 3 with names "A" and
	 * "B" give true.
	 */
	public boolean hasChanged() {
		return imageIdNormal != imageIdSelected
				|| !TextUtils.isEmpty(this.nameNormal)
				&& !this.nameNormal.equals(this.nameSelected);
	}

	public abstract void perform();

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Only 0 picks the normal values; the default 1 and any other number pick the selected ones.
	 */
	public int getImageId() {
		return state == 0 ? imageIdNormal : imageIdSelected;
	}

	public String getName() {
		return state == 0 ? nameNormal : nameSelected;
	}
}
