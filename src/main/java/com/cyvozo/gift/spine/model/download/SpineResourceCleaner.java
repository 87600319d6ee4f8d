/*
 * Deletes spine animation folders under SpineResourceManager's resource directory that match no
 * resource in GiftResourceManager's current spine list. A folder is kept only if its name equals
 * the md5OfString hash of some current model's zipUrl, which is also the name the download code
 * gives each unpacked folder.
 */
package com.cyvozo.gift.spine.model.download;

import com.cyvozo.gift.resource.GiftResourceManager;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.cyvozo.gift.util.FileUtils2;
import com.quavatro.cyvozo.common.audio.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpineResourceCleaner {

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private volatile static SpineResourceCleaner instance;
    private final static String TAG = SpineResourceCleaner.class.getSimpleName();

    public static SpineResourceCleaner getInstance() {
        if (instance == null)
            synchronized (SpineResourceCleaner.class) {
                if (instance == null) {
                    instance = new SpineResourceCleaner();
                }
            }
        return instance;
    }

    /**
     * 强制删除无用的动画文件
     */
    public synchronized void deleteUnusedFiles() {

        ArrayList<String> nowList = new ArrayList<>();
        ArrayList<String> localList = new ArrayList<>();
        List<SpineResourcesModel> resourcesModelList = GiftResourceManager.getInstance().getSpineResources();
        File spineTotalFile = new File(SpineResourceManager.getInstance().getResourceDir());
        // A null or empty list returns before anything is deleted, so a list that has not been
        // loaded never clears the directory.
        if (resourcesModelList == null || resourcesModelList.size() == 0) {
            return;
        }
        for (SpineResourcesModel model : resourcesModelList) {
            if (model != null && model.extra != null) {
                nowList.add(Md5Utils.md5OfString(model.getExtraModel().zipUrl));
            }
        }
        File[] localFiles = spineTotalFile.listFiles();
        if (localFiles == null || localFiles.length == 0) {
            return;
        }
        for (File file : localFiles) {
            if (file != null && file.isDirectory()) {
                localList.add(file.getName());
            }
        }
        // What remains are folder names with no current URL hash; plain files in the directory are
        // never added to this list, so they are never deleted.
        localList.removeAll(nowList);
        for (String delFileName : localList) {
            File delFile = new File(spineTotalFile.getAbsolutePath() + File.separator + delFileName);
            if (delFile.exists()) {
                FileUtils2.deleteFile(delFile);
            }
        }
    }

}
