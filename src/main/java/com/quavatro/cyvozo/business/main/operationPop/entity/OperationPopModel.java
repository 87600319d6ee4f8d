/*
 * Holds one popups response: its type, a polling_time and the list of popup entries, each an
 * OperationDetailModel; fields are public and read directly without accessors.
 */
package com.quavatro.cyvozo.business.main.operationPop.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * 运营位的motel
 */
public class OperationPopModel extends BaseModel {

    public String type;
    public long polling_time;
    public List<OperationDetailModel> popups;

    @Override
    public String toString() {
        return "OperationPopModel{" +
                "type='" + type + '\'' +
                ", polling_time=" + polling_time +
                ", popups=" + popups +
                '}';
    }
}
