/*
 * Gson fills the image and descp fields from the keys of the same names. Both fields start as
 * empty strings.
 */
package com.quavatro.cyvozo.business.room.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class RealNameCheckModel extends BaseModel {
    private static final long serialVersionUID = 1L;
 
    @SerializedName("image")
    public String image = "";
    @SerializedName("descp")
    public String descp = "";

    @Override
    public String toString() {
        return "RealNameModel [image=" + image + ", descp=" + descp + "]";
    }
}
