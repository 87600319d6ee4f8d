/*
 * Groups two listener interfaces for a live preview, one for user-side events and one for results
 * of requests tied to a list position.
 */
package com.quavatro.cyvozo.business.tab.livepreview.callback;

import com.quavatro.cyvozo.business.tab.livepreview.entity.IDentifyModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.UserRelationModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public interface LivePreviewCallbacks {

    /**
     * Events carry a position or a LivePreviewModel; clicks also pass an int action code.
     */
    interface PreviewActionCallback {

        void onPositionSelected(int position);

        void onItemChanged(int position, LivePreviewModel model);

        void onItemClick(LivePreviewModel preview, int action);

        void onMessage(String msg);

    }

    /**
     * Each result is paired with the list position it belongs to, so the receiver can update that
     * row.
     */
    interface PreviewDataCallback {

        void onIdentifyResult(IDentifyModel body, int position);

        void onRelationResult(UserRelationModel body, int position, LivePreviewModel model);

        void onActionResult(BaseModel model, int position);

        /**
         * Differs from onActionResult by also passing an index and the preview the result belongs
         * to.
         */
        void onActionResultAt(BaseModel model, int index, int position, LivePreviewModel preview);
    }
}
