package com.quavatro.cyvozo.business.audio.share.model;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * How many fan notices are left today (residue) out of limit, and how many fans would get one.
 */
public class NoticeRemainTime extends BaseModel {

    public int residue;
    public int fans_num;
    public int limit;
}
