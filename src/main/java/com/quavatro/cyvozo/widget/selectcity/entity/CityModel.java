/*
 * Gson-mapped city entry; only the "name" JSON field is read into it.
 */
package com.quavatro.cyvozo.widget.selectcity.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class CityModel implements ProguardKeep {
	/** 名称 */
	@SerializedName("name")
	public String name;

}
