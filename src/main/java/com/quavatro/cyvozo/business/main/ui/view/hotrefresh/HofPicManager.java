/*
 * Keeps the current list of HofPicCell entries for the pull-to-refresh header and deletes the
 * image files cached for entries the server drops. A single eager instance holds the in-memory
 * list. Responses arrive through HofPicManager$1, which calls dispatchResponse, which in turn
 * calls handleResponse. A successful response with resources replaces the list, overwrites the
 * JSON copy on disk and deletes cached pictures of entries that were in the previous copy but not
 * the new one. A successful empty response wipes the picture folder and the JSON copy, and failed
 * or null responses change nothing.
 */
package com.quavatro.cyvozo.business.main.ui.view.hotrefresh;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.entity.HofPicCell;
import com.quavatro.cyvozo.business.main.entity.HofPicList;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.helper.JsonCacheUtils;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.io.File;
import java.util.ArrayList;

public class HofPicManager {
    private static HofPicManager instance = new HofPicManager();
    private ArrayList<HofPicCell> cachedCells;
    private ArrayList<HofPicCell> hofPicCells;

    /**
     * Request parameter type, bound by annotation to the FAMOUS_RESOURCE URL key and
     * InkeDefaultURLBuilder.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "FAMOUS_RESOURCE", enabled = true, urlBuilder = InkeDefaultURLBuilder.class)
    private static class HofPicParam extends ParamEntity {
    }

    // Lets HofPicManager$1 reach the private response handler.
    static void dispatchResponse(HofPicManager manager, ObjectResponse<HofPicList> response) {
        manager.handleResponse(response);
    }

    public static HofPicManager getInstance() {
        return instance;
    }

    private HofPicManager() {
        this.cachedCells = new ArrayList<>();
        this.hofPicCells = new ArrayList<>();
    }

    private void handleResponse(ObjectResponse<HofPicList> rspInkeDefault) {
        if (rspInkeDefault != null && rspInkeDefault.isSuccess()) {
            HofPicList nowData = rspInkeDefault.getData();
            if (nowData != null && !CollectionUtils.isEmpty(nowData.resource)) {
                HofPicList preData = null;
                // The previous list must be read before the write below overwrites it; in the
                // other order the new list would be compared with itself and nothing would be
                // deleted.
                Object obj = JsonCacheUtils.readObject(JsonCacheUtils.getHofPicListPath(), HofPicList.class);
                if (obj != null && (obj instanceof HofPicList)) {
                    preData = (HofPicList) obj;
                }
                JsonCacheUtils.writeObject(JsonCacheUtils.getHofPicListPath(), nowData);
                // The list is cleared and refilled in place, so callers holding it from
                // getHofPicCells see the new entries.
                this.hofPicCells.clear();
                this.hofPicCells.addAll(nowData.resource);
                if (preData != null && !CollectionUtils.isEmpty(preData.resource)) {
                    ArrayList<HofPicCell> preCells = preData.resource;
                    ArrayList<HofPicCell> nowCells = nowData.resource;
                    // removeAll matches entries through HofPicCell.equals; what is left in
                    // preCells is the set of dropped entries.
                    preCells.removeAll(nowCells);
                    if (!CollectionUtils.isEmpty(preCells)) {
                        deleteCachedPics(preCells);
                    }
                }
            } else {
                clearWorkspace(StoragePaths.getHofPicDir());
                JsonCacheUtils.deleteFile(JsonCacheUtils.getHofPicListPath());
            }
        }
    }

    private void deleteCachedPics(ArrayList<HofPicCell> preCells) {
        for (HofPicCell cell : preCells) {
            if (!TextUtils.isEmpty(cell.image)) {
                String cacheUrl = cell.image.trim();
                if (!TextUtils.isEmpty(cacheUrl)) {
                    // File names must be derived exactly as in
                    // HotPullRefreshHeaderView.onUIRefreshPrepare. For example, .../a/b.png gives
                    // picName b.png and suffix .png, which becomes b.dat.
                    String picName = cacheUrl.substring(cacheUrl.lastIndexOf("/") + 1);
                    String suffix = cacheUrl.substring(cacheUrl.lastIndexOf("."));
                    if (TextUtils.isEmpty(suffix)) {
                        picName = picName + ".dat";
                    } else {
                        // replaceAll treats suffix as a regular expression, so its leading dot
                        // matches any character.
                        picName = picName.replaceAll(suffix, ".dat");
                    }
                    // The directory path is joined to the name with no separator added.
                    File picCache = new File(StoragePaths.getHofPicDir() + picName);
                    if (picCache != null && picCache.exists() && picCache.isFile()) {
                        picCache.delete();
                    }
                }
            }
        }
    }

    private void clearWorkspace(String workspaceRootPath) {
        File file = new File(workspaceRootPath);
        if (file.exists()) {
            deleteRecursively(file);
        }
    }

    private void deleteRecursively(File file) {
        // Children are deleted first because File.delete fails on a directory that is not empty.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
        }
        file.delete();
    }

    public ArrayList<HofPicCell> getHofPicCells() {
        // Returns the internal list itself, not a copy.
        return this.hofPicCells;
    }
}
