/*
 * Result of a conversion account bind, holding the next flag; toString prints only that flag and
 * none of the inherited error fields.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class ConversionBindResultModel extends BaseModel {
    private static final long serialVersionUID = 1;
    public boolean next;

    @Override
    public String toString() {
        return "ConversionBindResultModel [next=" + this.next + "]";
    }
}
