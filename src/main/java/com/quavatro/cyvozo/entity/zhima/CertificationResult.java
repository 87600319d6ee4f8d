package com.quavatro.cyvozo.entity.zhima;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The outcome of an identity certification: result is true when it passed.
 */
public class CertificationResult extends BaseModel {
    private static final long serialVersionUID = 1L;

    public boolean result;
}
