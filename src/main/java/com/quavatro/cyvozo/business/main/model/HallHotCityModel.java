/*
 * Holder for a hot city's icon, name and zip; it is the element type of the hot_city list.
 */
package com.quavatro.cyvozo.business.main.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class HallHotCityModel implements ProguardKeep {
	public String icon;
	public String name;
	public String zip;

	public HallHotCityModel() {
	}

}
