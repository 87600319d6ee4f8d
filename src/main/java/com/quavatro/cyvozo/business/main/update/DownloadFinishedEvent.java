/*
 * Event that UpdateService posts after a mode 4 download passes its MD5 check; it carries the
 * update model and the finished task to UpdateDialog.
 */
package com.quavatro.cyvozo.business.main.update;

import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;
import com.quavatro.cyvozo.network.download.DownloadTask;

public class DownloadFinishedEvent {

    public UpdateModel updateModel;
    public DownloadTask downloadInfo;

    DownloadFinishedEvent(UpdateModel updateModel, DownloadTask downloadInfo) {
        this.updateModel = updateModel;
        this.downloadInfo = downloadInfo;
    }
}
