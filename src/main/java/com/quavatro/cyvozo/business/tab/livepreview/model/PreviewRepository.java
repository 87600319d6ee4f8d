/*
 * Contract for the per-item and per-user calls of the preview screen: fetching a relation by id,
 * fetching an IDentifyModel for a tab key, appointing a preview and cancelling one by id.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model;

import com.quavatro.cyvozo.business.tab.livepreview.callback.ItemPositionCallback;
import com.quavatro.cyvozo.business.tab.livepreview.entity.IDentifyModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.UserRelationModel;
import com.quavatro.cyvozo.business.tab.model.ResultCallback;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public interface PreviewRepository {

    public void getUserRelation(ResultCallback<UserRelationModel> resultCallback, int id);

    public void getIdentify(ResultCallback<IDentifyModel> resultCallback, String tab_key);

    /**
     * Unlike the other calls, this one takes a list position and answers through
     * ItemPositionCallback, which gets that position back together with the result.
     */
    public void appointPreview(ItemPositionCallback<BaseModel> itemPositionCallback, int position,
                               LivePreviewModel previewModel);

    public void cancelPreview(ResultCallback<BaseModel> resultCallback, int id);

}
