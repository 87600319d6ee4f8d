/*
 * Static factories that return concrete implementations: a Pickle-backed upload backup store, and
 * an effect category cache typed as EffectCategoryStore. Each call makes a new instance.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.factory;

import com.quavatro.cyvozo.business.shortvideo.model.effect.EffectCategoryCache;
import com.quavatro.cyvozo.business.shortvideo.model.effect.EffectCategoryStore;
import com.quavatro.cyvozo.business.shortvideo.upload.backup.PickleUploadBackup;
import com.quavatro.cyvozo.business.shortvideo.upload.backup.UploadBackupStore;

public class UploadFactory {

    public static final UploadBackupStore createBackupStore() {
        return new PickleUploadBackup();
    }

    public static final EffectCategoryStore createUploadModel() {
        return new EffectCategoryCache();
    }

}
