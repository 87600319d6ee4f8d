package com.quavatro.cyvozo.entity.acco;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.List;

/**
 * One page of the accompaniment list: its tracks and pgKey, the key of the next page.
 */
public class AccoListModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public String pgKey;

    public List<AccoTrackModel> tracks;


    @Override
    public String toString() {
        return "AccoListModel [pgKey=" + pgKey + ", tracks=" + tracks + "]";
    }


}
