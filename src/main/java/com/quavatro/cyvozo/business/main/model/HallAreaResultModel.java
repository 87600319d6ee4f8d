/*
 * Payload of the hall area request; HallManagerImpl copies its choice, location and hot_city
 * fields into its own state on each successful response.
 */
package com.quavatro.cyvozo.business.main.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class HallAreaResultModel extends BaseModel {

    //1锁定 0 未锁
    public int choice;
    public ArrayList<HallHotCityModel> hot_city;
    public ArrayList<HallAreaModel> location;
    public int lock;
}
