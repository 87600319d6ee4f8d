/*
 * Response model for a picture upload. Its status field is read from the status key and starts at
 * 2 until parsing replaces it.
 */
package com.quavatro.cyvozo.business.room.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class UploadPicModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    @SerializedName("status")
    public int status = 2;
    
	@Override
	public String toString() {
		return "UploadPicModel [status=" + status + "]";
	}
    
}
