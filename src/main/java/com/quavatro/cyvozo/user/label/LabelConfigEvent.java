/*
 * Event bus message carrying a label config model; only code in this package can construct it.
 */
package com.quavatro.cyvozo.user.label;

import com.quavatro.cyvozo.user.label.entity.LabelConfigModel;

public class LabelConfigEvent {
    public LabelConfigModel model;

    LabelConfigEvent(LabelConfigModel model) {
        this.model = model;
    }
}
