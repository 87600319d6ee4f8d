/*
 * Pairs a SwitchInfoModel with a location string; both fields are public and set by the single
 * constructor.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import com.quavatro.cyvozo.mechanism.switchinfo.entity.SwitchInfoModel;

public class SwitchInfoLocation {
    public SwitchInfoModel switchInfo;
    /**
     * The constructor always overwrites this default, even with null.
     */
    public String location = "";

    public SwitchInfoLocation(SwitchInfoModel switchInfo, String location){
        this.switchInfo = switchInfo;
        this.location = location;
    }
}
