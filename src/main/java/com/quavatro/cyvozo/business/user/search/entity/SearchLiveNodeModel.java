/*
 * Plain data holder that pairs a title with a list of live models.
 */
package com.quavatro.cyvozo.business.user.search.entity;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.ArrayList;

public class SearchLiveNodeModel {
    public String title;
    public ArrayList<LiveModel> lives;
}
