/*
 * Data model with an int echo_cancellation field that starts at zero, plus a mutable static
 * SUPPORT_ECO_SUPPORT that also starts at zero.
 */
package com.quavatro.cyvozo.business.audio.link.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class EchoCancelSupportEntity extends BaseModel implements ProguardKeep {
    public static int SUPPORT_ECO_SUPPORT = 0x0;
    public int echo_cancellation = 0x0;
}
