/*
 * Handles the result of the feed report request started by ShortVideoReportView. onNext casts the
 * emitted object to ObjectResponse and turns it into a success or failure toast.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.HttpSubscriber;

class ShortVideoReportView$1 extends HttpSubscriber {
    final ShortVideoReportView reportView;

    ShortVideoReportView$1(ShortVideoReportView reportView) {
        this.reportView = reportView;
    }

    @Override
    public void onNext(Object obj) {
        handleReportResponse((ObjectResponse) obj);
    }

    @Override
    protected void onRequestStart() {
    }

    public void handleReportResponse(ObjectResponse<BaseModel> objectResponse) {
        // Failure is shown when the response is null, has no data, or has a nonzero dm_error; only
        // a dm_error of 0 gives the success toast.
        if (objectResponse == null || objectResponse.getData() == null || objectResponse.getData().dm_error != 0) {
            ToastUtils.show(ResourceUtils.getString(R.string.userhome_report_failed));
        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.userhome_report_success));
        }
    }
}
