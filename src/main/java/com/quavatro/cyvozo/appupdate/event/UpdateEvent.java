package com.quavatro.cyvozo.appupdate.event;

import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;
import com.quavatro.cyvozo.network.download.DownloadInfo;

/**
 * A package downloaded ahead (pre-download mode) with a checked md5: the release it holds and
 * where it lies.
 */
public class UpdateEvent {
    public final UpdateModel updateModel;
    public final DownloadInfo rspDownloadInfo;

    public UpdateEvent(UpdateModel updateModel, DownloadInfo rspDownloadInfo) {
        this.updateModel = updateModel;
        this.rspDownloadInfo = rspDownloadInfo;
    }
}
