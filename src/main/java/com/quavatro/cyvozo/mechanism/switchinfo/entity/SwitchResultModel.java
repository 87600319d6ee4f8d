/*
 * Response payload of the switch request, holding the parsed switch data in info.
 */
package com.quavatro.cyvozo.mechanism.switchinfo.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class SwitchResultModel extends BaseModel {

    public SwitchInfoModel info;

    @Override
    public String toString() {
        return "SwitchResultModel{" +
            "info=" + info +
            '}';
    }
}
