/*
 * Gson-mapped state entry holding its "name" and, under the "city" key, the list of its CityModel
 * entries.
 */
package com.quavatro.cyvozo.widget.selectcity.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.ArrayList;

public class StateModel implements ProguardKeep {
	/** 名 */
	@SerializedName("name")
	public String name;

	@SerializedName("city")
	public ArrayList<CityModel> city;
}
