/*
 * Response model that adds the tab list to BaseModel's fields.
 */
package com.quavatro.cyvozo.business.main.recommend.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class HomeSubTabResultEntity extends BaseModel {
    public ArrayList<HomeSubTabEntity> tabs;
}
