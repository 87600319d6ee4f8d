/*
 * Bind status of the conversion account: an integer bind flag plus account and image strings, all
 * three printed by toString.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class ConversionIsBindModel extends BaseModel {
    private static final long serialVersionUID = 1;
    public String account;
    public int bind;
    public String image;

    @Override
    public String toString() {
        return "ConversionIsBindModel [bind=" + this.bind + ", account=" + this.account + ", image=" + this.image + "]";
    }
}
