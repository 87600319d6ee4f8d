/*
 * Server reply model for the business switch, read by BzSwitchManager.
 */
package com.quavatro.cyvozo.bzswitch;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

class BzSwitchModel extends BaseModel {
    private static final long serialVersionUID = 2497707561898863432L;
    /**
     * Maps the JSON key "switch", a Java keyword, onto this field.
     */
    @SerializedName("switch")
    int switch_on;
}
