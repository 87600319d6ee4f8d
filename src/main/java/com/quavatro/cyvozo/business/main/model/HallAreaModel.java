/*
 * Gson-mapped area entry: name, num and zip are read from the matching JSON keys, while isChoice
 * starts false and HallManagerImpl sets it when the entry's zip is the chosen one.
 */
package com.quavatro.cyvozo.business.main.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class HallAreaModel implements ProguardKeep {
    public static final int CHOICE_AREA_LOCK = 1;
    public static final int CHOICE_AREA_UNLOCK = 0;
    public String first_char;
    public boolean isChoice = false;
    @SerializedName("name")
    public String name;
    @SerializedName("num")
    public int num;
    @SerializedName("zip")
    public String zip;
}
