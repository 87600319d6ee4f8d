/*
 * Wraps one CloseAndOpenEntity in a public, mutable field set by the constructor, which also
 * accepts null.
 */
package com.quavatro.cyvozo.business.room.adsvideo.entity;

public class CloseAndOpenWrapper {

	public CloseAndOpenEntity entity;

	public CloseAndOpenWrapper(CloseAndOpenEntity entity) {
		this.entity = entity;
	}
}
