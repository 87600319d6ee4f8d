/*
 * Handles the result of the dislike request sent by the reduce-content button. onNext casts the
 * emitted object to ObjectResponse and shows a toast for the outcome.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.HttpSubscriber;

class ShortVideoReportView$2 extends HttpSubscriber {
    final ShortVideoReportView reportView;

    ShortVideoReportView$2(ShortVideoReportView reportView) {
        this.reportView = reportView;
    }

    @Override
    public void onNext(Object obj) {
        handleDislikeResponse((ObjectResponse) obj);
    }

    @Override
    protected void onRequestStart() {
    }

    public void handleDislikeResponse(ObjectResponse<BaseModel> objectResponse) {
        // Failure is shown when the response is null, has no data, or has a nonzero dm_error; only
        // a dm_error of 0 shows the dislike tip.
        if (objectResponse == null || objectResponse.getData() == null || objectResponse.getData().dm_error != 0) {
            ToastUtils.show(ResourceUtils.getString(R.string.shortvideo_dislike_failed));
        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.shortvideo_play_dislike_tip));
        }
    }
}
