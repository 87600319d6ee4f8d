/*
 * Gson mapping for a right-button request: the data object gives the button label and an integer
 * image type, whose values are not interpreted here.
 */
package com.quavatro.cyvozo.common.widget.webkit.bridge.model;

import com.google.gson.annotations.SerializedName;

public class RightButtonModel extends BaseResponseModel {

    @SerializedName("data")
    public RightButtonInfo data;

    public class RightButtonInfo {

        @SerializedName("buttonText")
        public String buttonText;

        @SerializedName("buttonImageType")
        public int buttonImageType;
    }
}
