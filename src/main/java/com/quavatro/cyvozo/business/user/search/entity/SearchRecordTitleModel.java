package com.quavatro.cyvozo.business.user.search.entity;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;

/**
 * The title over the records of a user in the search result.
 */
public class SearchRecordTitleModel extends BaseModel {
    public RecommendUserModel user;
    public boolean isOther;
    public boolean showMore;

    public SearchRecordTitleModel() {
    }

    /**
     * isOther: the records of other users follow; showMore: the user has more records than shown.
     */
    public SearchRecordTitleModel(boolean isOther, boolean showMore, RecommendUserModel user) {
        this.isOther = isOther;
        this.showMore = showMore;
        this.user = user;
    }
}
