/*
 * Builds fixed cache file paths for gift-related data and creates the directories they sit in as
 * soon as the class loads. Each directory string ends with the platform separator, so a file name
 * can be appended directly. Most directories live under StoragePaths.getCacheRoot(), while the
 * gift resource directory sits under the app context's cache directory. The static block calls
 * ensureDirectories after every field is set, and callers may call it again later, for instance
 * after the cache was cleared.
 */
package com.cyvozo.gift.util;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.storage.StoragePaths;

import java.io.File;

public class GiftResourcePaths {

    /**
     * Lives under the Android context's cache dir rather than the shared cache root, so
     * ResourceUtils.getContext() has to return a usable context by the time this class first
     * loads.
     */
    private static final String giftResourceDir = ResourceUtils.getContext().getCacheDir().getAbsolutePath()+ File.separator +"giftResource"+ File.separator;
    public static final String giftResourceCachePath = giftResourceDir+"giftResource.cache";

    private static final String giftLabelResourceDir = StoragePaths.getCacheRoot()+"giftLabelResource"+ File.separator;
    public static final String giftLabelResourceCachePath = giftResourceDir+"giftLabelResource.cache";

    private static final String giftDynamicInfoDir = StoragePaths.getCacheRoot()+"giftDynamicInfo"+ File.separator;
    public static final String giftDynamicInfoCachePath = giftDynamicInfoDir+"giftDynamicInfo.cache";

    private static final String giftFreeInfoDir = StoragePaths.getCacheRoot()+"giftFreeInfo"+ File.separator;
    public static final String giftFreeInfoCachePath = giftFreeInfoDir+"giftFreeInfo.cache";

    private static final String giftLettersInfoDir = StoragePaths.getCacheRoot()+"giftLettersInfo"+ File.separator;
    public static final String giftLettersInfoCachePath = giftLettersInfoDir+"giftLettersInfo.cache";

    private static final String giftLevelLetterTimesInfoDir = StoragePaths.getCacheRoot()+"giftleveLlettertimesInfo"+ File.separator;
    public static final String giftLevelLetterTimesInfoCachePath = giftLevelLetterTimesInfoDir+"giftleveLlettertimesInfo.cache";

    private static final String giftWallInfoDir = StoragePaths.getCacheRoot()+"giftwallInfo"+ File.separator;
    public static final String giftWallInfoCachePath = giftWallInfoDir+"giftwallInfo.cache";

    private static final String likeResourceDir = StoragePaths.getCacheRoot()+"likeResourceInfo"+ File.separator;
    public static final String likeResourceInfoCachePath = likeResourceDir+"likeResourceInfo.cache";

    private static final String enterRoomResourceDir = StoragePaths.getCacheRoot()+"enterroomResourceInfo"+ File.separator;
    public static final String enterRoomResourceCachePath = enterRoomResourceDir+"enterroomResourceInfo.cache";

    /**
     * Kept as a bare name relative to the cache root, with a trailing separator, so
     * ensureDirectories can rebuild the full directory from it.
     */
    public static final String spineGiftResourceDirName = "spineGiftResource"+ File.separator;
    public static final String spineGiftResourceCachePath = StoragePaths.getCacheRoot()+spineGiftResourceDirName+File.separator+"spineGiftResource.cache";

    //初始化
    static {
        // Static initialisers run in textual order, so this block must stay below the path fields;
        // placed above them it would see null strings, and new File(null) throws.
        ensureDirectories();
    }


    /**
     * Creates each missing directory with mkdirs, which also makes any absent parents; the boolean
     * result is ignored, so a failed creation is not reported here.
     */
    public static void ensureDirectories() {
        File resourceRoot = new File(giftResourceDir);
        if(!resourceRoot.exists()){
            resourceRoot.mkdirs();
        }

        File dynamicGiftRoot = new File(giftDynamicInfoDir);
        if(!dynamicGiftRoot.exists()){
            dynamicGiftRoot.mkdirs();
        }

        File freeGiftRoot = new File(giftFreeInfoDir);
        if(!freeGiftRoot.exists()){
            freeGiftRoot.mkdirs();
        }

        File levelGifLetterstRoot = new File(giftLettersInfoDir);
        if(!levelGifLetterstRoot.exists()){
            levelGifLetterstRoot.mkdirs();
        }

        File levelGifLetterstTimestRoot = new File(giftLevelLetterTimesInfoDir);
        if(!levelGifLetterstTimestRoot.exists()){
            levelGifLetterstTimestRoot.mkdirs();
        }

        File staticGiftInfoRoot = new File(giftWallInfoDir);
        if(!staticGiftInfoRoot.exists()){
            staticGiftInfoRoot.mkdirs();
        }

        File liftResourcrRoot = new File(likeResourceDir);
        if(!liftResourcrRoot.exists()){
            liftResourcrRoot.mkdirs();
        }


        // The full path is the cache root plus the directory name, which already carries its own
        // trailing separator.
        File spineResourceGift = new File(StoragePaths.getCacheRoot()+spineGiftResourceDirName);
        if (!spineResourceGift.exists())
        {
            spineResourceGift.mkdirs();
        }
    }
}
