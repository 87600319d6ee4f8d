/*
 * Keeps short-video upload params as one list per user in the default Pickle store, under a fixed
 * prefix plus the uid. saveBackup and removeBackup each read the user's list, change it in memory
 * and write the whole list back. getBackupList reads the list for the logged-in user. A uid of "0"
 * is never read or written.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.backup;

import com.google.gson.reflect.TypeToken;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.mechanism.config.Pickles;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class PickleUploadBackup implements UploadBackupStore {

    @Override
    public void saveBackup(ShortVideoUploadParam param) {
        List<ShortVideoUploadParam> categoryEntityList = param != null ? readBackupList(param.uid) : null;
        if (categoryEntityList == null) {
            // readBackupList returns null for uid "0" or a missing entry, so start with an empty
            // list.
            categoryEntityList = new ArrayList();
        }
        // A param is stored only if it has a record source, a non-empty entity list, a uid other
        // than "0", and no equal entry is already in the list; otherwise nothing is written.
        if (param != null && !categoryEntityList.contains(param) && param.videoRecordSource != null && !CollectionUtils.isEmpty(param.entityList) && !param.uid.equals("0")) {
            categoryEntityList.add(param);
            // backups are stored per user
            Pickles.getDefaultPickle().put("SHORT_VIDEO_BACKUP_PICKLE_KEY" + param.uid, categoryEntityList);
        }
    }

    @Override
    public void removeBackup(ShortVideoUploadParam param) {
        List<ShortVideoUploadParam> categoryEntityList = readBackupList(param.uid);
        // Nothing is written when the stored list is null or empty. remove matches by equals, and
        // if no element matches, the unchanged list is written back.
        if (!CollectionUtils.isEmpty(categoryEntityList) && !param.uid.equals("0")) {
            categoryEntityList.remove(param);
            Pickles.getDefaultPickle().put("SHORT_VIDEO_BACKUP_PICKLE_KEY" + param.uid, categoryEntityList);
        }
    }

    @Override
    public List<ShortVideoUploadParam> getBackupList() {
        // Uses the logged-in user's uid from UserManager, so the result is null when that uid is
        // 0.
        return readBackupList(String.valueOf(UserManager.getInstance().getUid()));
    }

    private List<ShortVideoUploadParam> readBackupList(String uid) {
        if ("0".equals(uid)) {
            return null;
        }
        // The anonymous TypeToken carries the generic element type, so the stored list is read
        // back with ShortVideoUploadParam elements.
        return (List) Pickles.getDefaultPickle().get("SHORT_VIDEO_BACKUP_PICKLE_KEY" + uid, new TypeToken<List<ShortVideoUploadParam>>() {
        }.getType());
    }
}
