/*
 * Holds a list of NewNearFlowModel entries and an integer expire_time.
 */
package com.quavatro.cyvozo.business.main.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class NewNearFlowResponseModel extends BaseModel {

    public ArrayList<NewNearFlowModel> flow;
    public int expire_time;

}
