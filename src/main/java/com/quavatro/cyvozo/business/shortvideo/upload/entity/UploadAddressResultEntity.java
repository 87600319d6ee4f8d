/*
 * Upload-address reply whose response list, read from the JSON key response, pairs with upload
 * files by index.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.entity;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class UploadAddressResultEntity extends BaseModel {
    
    private static final long serialVersionUID = -1;

    @SerializedName(value = "response")
    public ArrayList<UploadAddressEntity> response = new ArrayList<UploadAddressEntity>();
}
