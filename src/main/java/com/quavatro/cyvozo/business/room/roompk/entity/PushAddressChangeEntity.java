/*
 * Carries a new stream address; CreateRoomFragment.onPushAddressChange restarts the host's
 * publishing at publish_addr.
 */
package com.quavatro.cyvozo.business.room.roompk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;


public class PushAddressChangeEntity implements ProguardKeep {
    public String publish_addr;
}
