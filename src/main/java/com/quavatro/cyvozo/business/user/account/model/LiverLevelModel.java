/*
 * BaseModel subclass that carries one LiverLevelInfo in its data field.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class LiverLevelModel extends BaseModel {


    private static final long serialVersionUID = 1L;

    public LiverLevelInfo data;

}
