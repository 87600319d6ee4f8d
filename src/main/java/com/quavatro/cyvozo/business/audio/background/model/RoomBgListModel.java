package com.quavatro.cyvozo.business.audio.background.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.RoomBgInfo;

import java.util.List;

/**
 * One page of the room backgrounds: bg holds the page, last is true on the last page.
 */
public class RoomBgListModel extends BaseModel implements ProguardKeep {

    public List<RoomBgInfo> bg;
    public boolean last;
}
