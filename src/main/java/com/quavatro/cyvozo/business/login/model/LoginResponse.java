package com.quavatro.cyvozo.business.login.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LoginResponse extends BaseModel {
}
