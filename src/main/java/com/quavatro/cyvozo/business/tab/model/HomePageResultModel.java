/*
 * Holds a theme search response: the live list plus expiry values. TabItemListRepository
 * multiplies expire_time by 1000 to get its refresh interval.
 */
package com.quavatro.cyvozo.business.tab.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

public class HomePageResultModel extends BaseModel {
    public int expire_time;//有效期
    public int live_expire_time;//直播流有效期
    public ArrayList<LiveModel> lives;
}
