/*
 * Builds fixed cache file paths for gift data at class load and creates their folders in the
 * static block, so those folders exist before any path here is first used. giftResourceDir sits
 * under the app's internal cache folder, and the rest sit under CacheDirs.getGiftResourceDir().
 * Each cache constant is its folder plus a file name; the files themselves are not created here.
 */
package com.cyvozo.gift.util;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.storage.CacheDirs;

import java.io.File;

public class GiftPaths {
    /**
     * Resolved through AppContexts at class load, so the app context must already be available
     * when any field of this class is first touched.
     */
    private static final String giftResourceDir = AppContexts.getAppContext().getCacheDir().getAbsolutePath() + File.separator + "giftResource" + File.separator;
    public static final String giftResourceCache = giftResourceDir + "giftResource.cache";

    private static final String giftLabelDir = CacheDirs.getGiftResourceDir() + "giftLabelResource" + File.separator;
    /**
     * Built on giftResourceDir, so this file lands next to giftResourceCache.
     */
    public static final String giftLabelCache = giftResourceDir + "giftLabelResource.cache";


    private static final String giftDynamicDir = CacheDirs.getGiftResourceDir() + "giftDynamicInfo" + File.separator;
    public static final String giftDynamicCache = giftDynamicDir + "giftDynamicInfo.cache";
    /**
     * Ends in a separator and is appended to CacheDirs.getGiftResourceDir() twice: in
     * spineGiftCache and in the folder made by createDirs.
     */
    public static final String spineGiftDirName = "spineGiftResource" + File.separator;
    public static final String spineGiftCache = CacheDirs.getGiftResourceDir() +
            spineGiftDirName + File.separator + "spineGiftResource.cache";

    private static final String giftFreeDir = CacheDirs.getGiftResourceDir() + "giftFreeInfo" + File.separator;
    public static final String giftFreeCache = giftFreeDir + "giftFreeInfo.cache";

    private static final String giftLettersDir = CacheDirs.getGiftResourceDir() + "giftLettersInfo" + File.separator;
    public static final String giftLettersCache = giftLettersDir + "giftLettersInfo.cache";

    private static final String giftLevelLettersTimesDir = CacheDirs.getGiftResourceDir() + "giftleveLlettertimesInfo" + File.separator;
    public static final String giftLevelLettersTimesCache = giftLevelLettersTimesDir + "giftleveLlettertimesInfo.cache";


    private static final String giftWallDir = CacheDirs.getGiftResourceDir() + "giftwallInfo" + File.separator;
    public static final String giftWallCache = giftWallDir + "giftwallInfo.cache";

    private static final String likeResourceDir = CacheDirs.getGiftResourceDir() + "likeResourceInfo" + File.separator;
    public static final String likeResourceCache = likeResourceDir + "likeResourceInfo.cache";

    private static final String enterRoomResourceDir = CacheDirs.getGiftResourceDir() + "enterroomResourceInfo" + File.separator;
    /**
     * createDirs makes no folder for this path, so a writer must create it, as
     * FileUtils2.writeJson does through ensureParentDir.
     */
    public static final String enterRoomResourceCache = enterRoomResourceDir + "enterroomResourceInfoV1.cache";

    static {
        // Static initializers run in text order, so every path above is set before createDirs
        // reads them.
        createDirs();
    }

    /**
     * Makes each missing folder with mkdirs and ignores the result, so a failure only shows when a
     * cache file is later written. Being public, it can be run again to recreate folders removed
     * after load.
     */
    public static void createDirs() {
        File resourceRoot = new File(giftResourceDir);
        if (!resourceRoot.exists()) {
            resourceRoot.mkdirs();
        }

        File dynamicGiftRoot = new File(giftDynamicDir);
        if (!dynamicGiftRoot.exists()) {
            dynamicGiftRoot.mkdirs();
        }

        File freeGiftRoot = new File(giftFreeDir);
        if (!freeGiftRoot.exists()) {
            freeGiftRoot.mkdirs();
        }

        File levelGifLetterstRoot = new File(giftLettersDir);
        if (!levelGifLetterstRoot.exists()) {
            levelGifLetterstRoot.mkdirs();
        }

        File levelGifLetterstTimestRoot = new File(giftLevelLettersTimesDir);
        if (!levelGifLetterstTimestRoot.exists()) {
            levelGifLetterstTimestRoot.mkdirs();
        }

        File staticGiftInfoRoot = new File(giftWallDir);
        if (!staticGiftInfoRoot.exists()) {
            staticGiftInfoRoot.mkdirs();
        }

        File liftResourcrRoot = new File(likeResourceDir);
        if (!liftResourcrRoot.exists()) {
            liftResourcrRoot.mkdirs();
        }

        File spineResourceGift = new File(CacheDirs.getGiftResourceDir() + spineGiftDirName);
        if (!spineResourceGift.exists()) {
            spineResourceGift.mkdirs();
        }
    }
}
