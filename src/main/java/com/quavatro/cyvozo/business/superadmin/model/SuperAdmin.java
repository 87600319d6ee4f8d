package com.quavatro.cyvozo.business.superadmin.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The super-admin check: isSuper 1 for a super admin; log_flag 1 asks the app to push its log.
 */
public class SuperAdmin extends BaseModel implements ProguardKeep {
    public int isSuper;
    public int log_flag;
}
