/*
 * Holds the answer that recommends rooms after login, its rooms in the public lives list.
 */
package com.quavatro.cyvozo.business.login.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import java.util.ArrayList;

/**
 * Rooms recommended after login.
 */
public class LiveRecommendResultModel extends BaseModel {
    public ArrayList<LiveModel> lives;
}
