/*
 * Response envelope whose data field carries the splash payload returned by the splash request.
 */
package com.quavatro.cyvozo.business.commercial.launcher.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class RequestSplashInfoModel extends BaseModel {
    public SplashInfoModel data;

    public RequestSplashInfoModel() {
    }
}
