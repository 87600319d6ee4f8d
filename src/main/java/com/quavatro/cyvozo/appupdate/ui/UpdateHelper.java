/*
 * Abstract holder of a static setCallback hook taking an UpdateCallback.
 */
package com.quavatro.cyvozo.appupdate.ui;

public abstract class UpdateHelper {

	public static void setCallback(UpdateCallback callback) {
	}

}
