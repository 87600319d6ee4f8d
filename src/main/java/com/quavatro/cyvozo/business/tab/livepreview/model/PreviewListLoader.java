/*
 * Contract for fetching the previews of a tab after a record id; the result arrives asynchronously
 * through the callback, not as a return value.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model;

import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.model.ResultCallback;

public interface PreviewListLoader {
    public void loadPreviewList(ResultCallback<LivePreviewListModel> resultCallback, String
            tab_key, int recordId);
}
