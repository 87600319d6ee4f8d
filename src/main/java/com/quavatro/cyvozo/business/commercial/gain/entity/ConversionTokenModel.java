/*
 * Response carrying a single token string from the conversion service.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class ConversionTokenModel extends BaseModel {
    private static final long serialVersionUID = 1;
    public String token;
}
