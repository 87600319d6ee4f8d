/*
 * Contract for loading the top previews of one tab by its key, answered asynchronously through the
 * callback.
 */
package com.quavatro.cyvozo.business.tab.livepreview.model;

import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.model.ResultCallback;

public interface TabPreviewLoader {
    public void loadTabPreview(ResultCallback<LivePreviewListModel> resultCallback, String
            tab_key);
}
