/*
 * Holds the like resource list; its resources array is read and written element by element through
 * ResourceListAdapter rather than by Gson's own list handling.
 */
package com.cyvozo.gift.roomheart.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.Resource;

import java.util.ArrayList;

public class RootResource extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "resources")
    @JsonAdapter(value = ResourceListAdapter.class)
    public ArrayList<Resource> resources;
}
