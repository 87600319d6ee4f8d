package com.quavatro.cyvozo.business.user.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * The answer of the session check (USER_CHECK_SESSION): its error code and message tell whether
 * the session is still valid.
 */
public class UserCheckSessionResultModel extends BaseModel {
}
