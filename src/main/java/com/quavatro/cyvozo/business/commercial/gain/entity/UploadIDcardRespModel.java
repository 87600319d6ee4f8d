/*
 * Reply to an ID card upload, whose package-private nested data carries name and uid strings.
 */
package com.quavatro.cyvozo.business.commercial.gain.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UploadIDcardRespModel extends BaseModel {
    public ResDataModel data;

    static class ResDataModel {
        public String name;
        public String uid;

        ResDataModel() {
        }
    }
}
