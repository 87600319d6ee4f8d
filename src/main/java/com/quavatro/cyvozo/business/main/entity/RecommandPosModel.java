/*
 * Holds a single integer in the field data.
 */
package com.quavatro.cyvozo.business.main.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class RecommandPosModel extends BaseModel {

    public int data;
}
