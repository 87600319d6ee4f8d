/*
 * Data holder for one gift shown for a user: its name, image, count and id.
 */
package com.quavatro.cyvozo.user.gift.model.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class UserGiftBean implements ProguardKeep {
	public String name;
	public String image;
	public int num;
	public int id;
}
