/*
 * Response payload for the active-event switch request, holding the event settings in its single
 * info field.
 */
package com.quavatro.cyvozo.business.commercial.gain.activate.entity;

import com.quavatro.cyvozo.business.commercial.gain.activate.model.EventSettingModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class ActiveEventModel extends BaseModel {
    public EventSettingModel info;
}
