/*
 * Response for claiming a gift package: data holds a numeric status, the award text and a ret_msg
 * message.
 */
package com.quavatro.cyvozo.business.user.account.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * 我的礼包领取Modle
 */
public class MyGiftPackageGetModel extends BaseModel {

    public MyGiftPackageDataModel data;

    public static class MyGiftPackageDataModel {
        public int status;
        public String award;
        public String ret_msg;
    }
}
