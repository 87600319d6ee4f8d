/*
 * Holds a list of NearFlowModel entries and an integer expire_time.
 */
package com.quavatro.cyvozo.business.main.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class NearFlowResponseModel extends BaseModel {

    public ArrayList<NearFlowModel> flow;
    public int expire_time;

}
