/*
 * Carries one cash red packet's settings under the Gson @SerializedName keys. The presenter
 * unwraps it from CashRedPacketRequstModel.data and passes it to the cash view's showData.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class CashRedPacketModel extends BaseModel {

    @SerializedName("period")
    public int period = 0;
    @SerializedName("period_wait")
    public int period_wait = 0;
    @SerializedName("period_send")
    public int period_send = 0;

    @SerializedName("sec")
    public int sec;
    @SerializedName("redpacket_code")
    public String redpacket_code;//红包ID

    @SerializedName("show_img")
    public String show_img = "";

    @SerializedName("click_url")
    public String click_url = "";
    @SerializedName("is_captcha_open")
    public int is_captcha_open;

    /**
     * Marked transient, so Gson leaves it out of both parsing and serialization.
     */
    public transient int localStartTime = 0;

    /**
     * Constant 1 to compare is_captcha_open against.
     */
    public static final int CAPTCHA_OPEN = 1;

}
