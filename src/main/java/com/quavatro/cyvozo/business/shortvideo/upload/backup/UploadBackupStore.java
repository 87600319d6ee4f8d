/*
 * Contract for keeping pending upload params: read the list, add one entry, or remove one.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.backup;

import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;

import java.util.List;

public interface UploadBackupStore {
    List<ShortVideoUploadParam> getBackupList();

    void saveBackup(ShortVideoUploadParam shortVideoUploadParam);

    void removeBackup(ShortVideoUploadParam shortVideoUploadParam);
}
