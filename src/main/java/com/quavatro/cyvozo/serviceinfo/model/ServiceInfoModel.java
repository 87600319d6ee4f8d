package com.quavatro.cyvozo.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The service info: its content hash, the log id, the server URLs by key and the switches.
 */
public class ServiceInfoModel implements ProguardKeep, Serializable {
    @SerializedName("md5")
    public String md5 = "";

    @SerializedName("logid")
    public String logId = "";

    @SerializedName("servers")
    public ArrayList<ServerUrlModel> servers = new ArrayList<>();

    @SerializedName("switchs")
    public ArrayList<SwitchModel> switchs = new ArrayList<>();
}
