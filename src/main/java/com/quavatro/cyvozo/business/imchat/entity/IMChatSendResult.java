/*
 * Extends BaseModel with an IMChatSendEntity under msg and an int refresh value.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class IMChatSendResult extends BaseModel implements ProguardKeep {
    public IMChatSendEntity msg;
    public int refresh;
}
