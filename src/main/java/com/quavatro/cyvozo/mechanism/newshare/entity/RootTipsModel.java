package com.quavatro.cyvozo.mechanism.newshare.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

/**
 * The answer of LIVE_TIPS: the share templates with the marks, live tags and safe web domains.
 */
public class RootTipsModel extends BaseModel {
    public ArrayList<TipsModel> tips;
    public ArrayList<MarksModel> marks;
    public ArrayList<LiveTagModel> covers;
    public ShareMarkModel share_mark;
    public ShareTitleBlockModel share_title_block;
    public ArrayList<String> safe_web_domain;

    public ArrayList<TipsModel> getTips() {
        return tips;
    }
}
