/*
 * Server reply carrying the home banner list on top of BaseModel's common fields.
 */
package com.quavatro.cyvozo.business.main.home.model.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class HomeBannerResponseModel extends BaseModel {
    public ArrayList<HomeBannerItemModel> banner_list;
}
