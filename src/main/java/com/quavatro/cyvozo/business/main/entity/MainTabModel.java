/*
 * Holds an action string and a list of TabCategory entries. getTabs hands back the stored list
 * itself, so a caller's changes to that list also change this model.
 */
package com.quavatro.cyvozo.business.main.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;

import java.util.ArrayList;

public class MainTabModel extends BaseModel {

    private static final long serialVersionUID = 1L;
    private String  action;
    private ArrayList<TabCategory> tabs;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ArrayList<TabCategory> getTabs() {
        return tabs;
    }

    public void setTabs(ArrayList<TabCategory> tabs) {
        this.tabs = tabs;
    }
}
