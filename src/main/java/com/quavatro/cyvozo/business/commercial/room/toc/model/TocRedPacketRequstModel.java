/*
 * Response wrapper for the ToC list; the presenter passes this whole wrapper, not its data, to
 * showData.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class TocRedPacketRequstModel extends BaseModel {

    public TocRedPacketModelList data;
}
