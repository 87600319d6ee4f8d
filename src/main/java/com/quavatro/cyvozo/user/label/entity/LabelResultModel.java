/*
 * Carries the label list of a result; the list reference is stored as given and stays null until
 * set.
 */
package com.quavatro.cyvozo.user.label.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

public class LabelResultModel extends BaseModel{
    private List<LabelModel> label_list;

    public List<LabelModel> getLabel_list() {
        return label_list;
    }

    public void setLabel_list(List<LabelModel> lable_list) {
        this.label_list = lable_list;
    }
}
