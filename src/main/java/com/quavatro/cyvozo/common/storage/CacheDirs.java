/*
 * Works out a fixed tree of app folder paths once at class load, creates those folders on disk,
 * and can measure or delete a subset of them. The main root is on external storage when it is
 * mounted and in the app's files directory otherwise; a second, smaller tree sits under the app's
 * cache directory. Each path is a static final field built from an earlier field, and Java runs
 * these initializers in text order, followed by the static block that calls createAllDirs.
 * getCacheSize and clearCache act on the same eight folders, and clearCache recreates the tree
 * after deleting them.
 */
package com.quavatro.cyvozo.common.storage;

import android.os.Environment;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;

import java.io.File;

/**
 * 缓存管理
 */
@Deprecated
public final class CacheDirs {

    /**
     * Resolved once at class load; the storage state is not checked again, so the paths keep their
     * first answer for the life of the process.
     */
    private static final String rootDir = buildRootDir();

    private static String buildRootDir() {
        // Test-server builds use a different folder name, so their files stay apart from the
        // production tree.
        String title = (!ChannelConfig.isTestServer()) ? "com.galleza.emperor" : "com.galleza.emperor.test";
        return getStorageBaseDir() + File.separator + title + File.separator;
    }

    public static String getRootDir() {
        return rootDir;
    }

    private static String getStorageBaseDir() {
        // Uses the external storage path only when its state is mounted, otherwise the app's
        // private files directory, so with no mounted storage the whole tree lives under filesDir.
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : AppContexts.getAppContext().getFilesDir().getAbsolutePath();
    }

    public static String getAppCacheRoot() {
        return AppContexts.getAppContext().getCacheDir().getAbsolutePath();
    }

    /**
     * A separate tree under the app's internal cache directory, not the root above; among the
     * built paths only the gift resource folder hangs off it.
     */
    private static final String appCacheDir = buildAppCacheDir();

    private static String buildAppCacheDir() {
        String title = (!ChannelConfig.isTestServer()) ? "com.galleza.emperor.cache" : "com.galleza.emperor.cache.test";
        return getAppCacheRoot() + File.separator + title + File.separator;
    }

    private static String getAppCacheDir() {
        return appCacheDir;
    }

    /**
     * /mnt/sdcard/title/cache
     */
    private static final String cacheDir = buildCacheDir();

    /**
     * Each builder appends one segment plus a trailing separator, so every getter returns a path
     * ending in File.separator and callers can append a file name directly.
     */
    private static String buildCacheDir() {
        return getRootDir() + "cache" + File.separator;
    }

    public static String getCacheDir2() {
        return cacheDir;
    }

    /**
     * 新版本图片缓存地址
     */
    private static final String newImageDir = buildNewImageDir();

    private static String buildNewImageDir() {
        return getRootDir() + "newImage" + File.separator;
    }

    /**
     * 新版本图片缓存地址
     */
    public static String getNewImageDir() {
        return newImageDir;
    }

    private static final String gifDir = buildGifDir();

    private static String buildGifDir() {
        return getRootDir() + "gif" + File.separator;
    }

    public static String getGifDir() {
        return gifDir;
    }

    private static final String accompDir = buildAccompDir();

    private static String buildAccompDir() {
        return getRootDir() + "accomp" + File.separator;
    }

    public static String getAccompDir() {
        return accompDir;
    }

    private static final String lyricDir = buildLyricDir();

    private static String buildLyricDir() {
        return getRootDir() + "lyric" + File.separator;
    }

    public static String getLyricDir() {
        return lyricDir;
    }

    private static final String liveRecordDir = buildLiveRecordDir();

    private static String buildLiveRecordDir() {
        return getRootDir() + "liverecord" + File.separator;
    }

    public static String getLiveRecordDir() {
        return liveRecordDir;
    }

    private static final String drcDir = buildDrcDir();

    private static String buildDrcDir() {
        return getRootDir() + "drc" + File.separator;
    }

    public static String getDrcDir() {
        return drcDir;
    }

    private static final String userDir = buildUserDir();

    private static String buildUserDir() {
        return getRootDir() + "user" + File.separator;
    }

    public static String getUserDir() {
        return userDir;
    }

    private static final String apkDir = buildApkDir();

    private static String buildApkDir() {
        return getRootDir() + "apk" + File.separator;
    }

    public static String getApkDir() {
        return apkDir;
    }

    private static final String audioDir = buildAudioDir();

    private static String buildAudioDir() {
        return getRootDir() + "audio" + File.separator;
    }

    public static String getAudioDir() {
        return audioDir;
    }

    private static final String logDir = buildLogDir();

    private static String buildLogDir() {
        return getRootDir() + "log" + File.separator;
    }

    public static String getLogDir() {
        return logDir;
    }

    private static final String splashDir = buildSplashDir();

    /**
     * Depends on newImageDir being initialized earlier in the text; a dependency declared further
     * down would still be null here and the path would begin with the word null.
     */
    private static String buildSplashDir() {
        return getNewImageDir() + "splash" + File.separator;
    }

    public static String getSplashDir() {
        return splashDir;
    }

    private static final String inkehofDir = buildInkehofDir();

    private static String buildInkehofDir() {
        return getNewImageDir() + "inkehof" + File.separator;
    }

    public static String getInkehofDir() {
        return inkehofDir;
    }

    private static final String videoDataDir = buildVideoDataDir();

    private static String buildVideoDataDir() {
        return getRootDir() + "videodata" + File.separator;
    }

    public static String getVideoDataDir() {
        return videoDataDir;
    }

    private static final String phoneInfoDir = buildPhoneInfoDir();

    private static String buildPhoneInfoDir() {
        return getRootDir() + "phoneinfo" + File.separator;
    }

    public static String getPhoneInfoDir() {
        return phoneInfoDir;
    }

    private static final String shortVideoDir = buildShortVideoDir();

    private static String buildShortVideoDir() {
        return getRootDir() + "shortVideo" + File.separator;
    }

    public static String getShortVideoDir() {
        return shortVideoDir;
    }

    /**
     * Runs only when voiceDir is initialized far below, by which point vrDir is already set.
     */
    private static String buildVoiceDir() {
        return getVoiceParentDir() + "voice" + File.separator;
    }


    /**
     * Parent of the voice, resource, video, music, video edit and effects folders, all of which
     * read it through getVoiceParentDir.
     */
    private static final String vrDir = buildVrDir();

    private static String buildVrDir() {
        return getRootDir() + "vr" + File.separator;
    }

    public static String getVoiceParentDir() {
        return vrDir;
    }

    private static final String resourceDir = buildResourceDir();

    private static String buildResourceDir() {
        return getVoiceParentDir() + "resource" + File.separator;
    }

    /**
     * Returns resourceDir, the resource folder under vrDir.
     */
    public static String getVrDir() {
        return resourceDir;
    }

    /**
     * 视频缓存
     */
    private static final String videoDir = buildVideoDir();

    private static String buildVideoDir() {
        return getVoiceParentDir() + "video" + File.separator;
    }

    /**
     * 视频follow路径
     */
    private static final String videoFollowDir = buildVideoFollowDir();

    private static String buildVideoFollowDir() {
        return getVoiceParentDir() + "video" + File.separator + "follow" + File.separator;
    }

    /**
     * Returns videoDir, the video folder under vrDir.
     */
    public static String getResourceDir() {
        return videoDir;
    }

    /**
     * 音乐缓存
     */
    private static final String musicDir = buildMusicDir();

    private static String buildMusicDir() {
        return getVoiceParentDir() + "music" + File.separator;
    }

    public static String getMusicDir() {
        return musicDir;
    }

    /**
     * 视频编辑缓存
     */
    private static final String videoEditDir = buildVideoEditDir();

    private static String buildVideoEditDir() {
        return getVoiceParentDir() + "videoedit" + File.separator;
    }

    public static String getVideoEditDir() {
        return videoEditDir;
    }

    /**
     * 特效缓存
     */
    private static final String effectsDir = buildEffectsDir();

    private static String buildEffectsDir() {
        return getVoiceParentDir() + "effects" + File.separator;
    }

    public static String getEffectsDir() {
        return effectsDir;
    }

    /**
     * 礼物资源缓存
     */
    private static final String giftResourceDir = buildGiftResourceDir();

    private static String buildGiftResourceDir() {
        return getAppCacheDir() + "giftResource" + File.separator;
    }

    public static String getGiftResourceDir() {
        return giftResourceDir;
    }

    /**
     * 通用下载缓存
     */
    private static final String v2ResourceDownDir = buildV2ResourceDownDir();

    private static String buildV2ResourceDownDir() {
        return getRootDir() + "V2ResourceDown" + File.separator;
    }

    public static String getV2ResourceDownDir() {
        return v2ResourceDownDir;
    }

    private static final String loveVideoCutDir = buildLoveVideoCutDir();

    private static String buildLoveVideoCutDir() {
        return getRootDir() + "lovalvideocut" + File.separator;
    }

    public static String getLoveVideoCutDir() {
        return loveVideoCutDir;
    }

    /**
     * SDK库日志
     */
    private static final String sdkLogDir = buildSdkLogDir();

    private static String buildSdkLogDir() {
        return getRootDir() + "sdklog" + File.separator;
    }

    public static String getSdkLogDir() {
        return sdkLogDir;
    }

    /**
     * 伴奏之2
     */
    private static final String accompV2Dir = buildAccompV2Dir();

    private static String buildAccompV2Dir() {
        return getRootDir() + "accomp_v2" + File.separator;
    }

    public static String getAccompV2Dir() {
        return accompV2Dir;
    }

    private static final String skillDir = buildSkillDir();

    private static String buildSkillDir() {
        return getNewImageDir() + "skill" + File.separator;
    }

    public static String getSkillDir() {
        return skillDir;
    }

    private static final String launchVideoDir = buildLaunchVideoDir();

    private static String buildLaunchVideoDir() {
        return getRootDir() + "launchVideo" + File.separator;
    }

    public static String getLaunchVideoDir() {
        return launchVideoDir;
    }

    /**
     * 皮肤缓存
     */
    private static final String skinDir = buildSkinDir();

    private static String buildSkinDir() {
        return getRootDir() + "skin" + File.separator;
    }

    public static String getSkinDir() {
        return skinDir;
    }

    /**
     * Declared after vrDir, so it resolves to the voice folder under vrDir; createAllDirs does not
     * create it.
     */
    private static final String voiceDir = buildVoiceDir();

    /**
     * 录制日志文件
     */
    private static final String recorderLogDir = buildRecorderLogDir();

    private static String buildRecorderLogDir() {
        return getRootDir() + "recorder_log" + File.separator;
    }

    public static String getRecorderLogDir() {
        return recorderLogDir;
    }

    static {
        // Static blocks run in text order with the field initializers, so this sees every path
        // above already set, and the first use of any getter also tries to create the tree on
        // disk.
        createAllDirs();
    }

    /**
     * 可清理缓存的总大小
     */
    public static String getCacheSize() {

        // Sums the same eight folders that clearCache deletes; getDirSize counts only files
        // directly inside each folder, so nested content is left out of the total.
        long newImageSize = FileUtils2.getDirSize(new File(CacheDirs.getNewImageDir()));
        long liverecordSize = FileUtils2.getDirSize(new File(CacheDirs.getLiveRecordDir()));
        long apkSize = FileUtils2.getDirSize(new File(CacheDirs.getApkDir()));
        long audioSize = FileUtils2.getDirSize(new File(CacheDirs.getAudioDir()));
        long shortVideoSize = FileUtils2.getDirSize(new File(CacheDirs.getShortVideoDir()));
        long musicSize = FileUtils2.getDirSize(new File(CacheDirs.getMusicDir()));
        long effectsSize = FileUtils2.getDirSize(new File(CacheDirs.getEffectsDir()));
        long sdkSize = FileUtils2.getDirSize(new File(CacheDirs.getSdkLogDir()));
        // For example, 3145728 bytes of images plus 524288 bytes of audio gives 3670016, which
        // formatSize renders as 3.5M.
        long cacheSize = newImageSize + liverecordSize + apkSize + audioSize + shortVideoSize + musicSize + effectsSize + sdkSize;
        return FileUtils2.formatSize(cacheSize);

    }


    public static void clearCache() {
        deleteByPath(CacheDirs.getNewImageDir());
        deleteByPath(CacheDirs.getLiveRecordDir());
        deleteByPath(CacheDirs.getApkDir());
        deleteByPath(CacheDirs.getAudioDir());
        deleteByPath(CacheDirs.getShortVideoDir());
        deleteByPath(CacheDirs.getMusicDir());
        deleteByPath(CacheDirs.getEffectsDir());
        deleteByPath(CacheDirs.getSdkLogDir());
        // deleteFile removes each folder itself, not just its contents, so the tree is rebuilt
        // here for callers that write right after clearing.
        createAllDirs();

    }

    public static void createAllDirs() {
        createDir(CacheDirs.getRootDir());
        createDir(CacheDirs.getAppCacheDir());
        createDir(CacheDirs.getCacheDir2());
        createDir(CacheDirs.getNewImageDir());
        createDir(CacheDirs.getGifDir());
        createDir(CacheDirs.getAccompDir());
        createDir(CacheDirs.getLyricDir());
        createDir(CacheDirs.getLiveRecordDir());
        createDir(CacheDirs.getDrcDir());
        createDir(CacheDirs.getUserDir());
        createDir(CacheDirs.getApkDir());
        createDir(CacheDirs.getAudioDir());
        createDir(CacheDirs.getLogDir());
        createDir(CacheDirs.getSplashDir());
        createDir(CacheDirs.getInkehofDir());
        createDir(CacheDirs.getVideoDataDir());
        createDir(CacheDirs.getPhoneInfoDir());
        createDir(CacheDirs.getShortVideoDir());
        createDir(CacheDirs.getVoiceParentDir());
        createDir(CacheDirs.getVrDir());
        createDir(CacheDirs.getResourceDir());
        createDir(CacheDirs.getMusicDir());
        createDir(CacheDirs.getVideoEditDir());
        createDir(CacheDirs.getEffectsDir());
        createDir(CacheDirs.getGiftResourceDir());
        createDir(CacheDirs.getV2ResourceDownDir());
        createDir(CacheDirs.getLoveVideoCutDir());
        createDir(CacheDirs.getSdkLogDir());
        createDir(CacheDirs.getAccompV2Dir());
        createDir(CacheDirs.getSkillDir());
        createDir(CacheDirs.getLaunchVideoDir());
        createDir(CacheDirs.getSkinDir());
        createDir(CacheDirs.getRecorderLogDir());
    }

    public static void createDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // mkdirs also creates missing parents, so the order of calls in createAllDirs does not
            // matter.
            dir.mkdirs();
        }
    }

    public static boolean deleteFile(File file) {

        boolean isDel = false;
        // A null or missing file yields false without touching the disk.
        if (null != file && file.exists()) {
            if (file.isFile()) {
                isDel = file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File file2 : files) {
                    if (file2.isFile()) {
                        file2.delete();
                    } else if (file2.isDirectory()) {
                        // Subfolders recurse through deleteByPath, which swallows exceptions;
                        // child results are ignored, and the return value reflects only the final
                        // delete of this folder, which fails if any child is left.
                        deleteByPath(file2.getAbsolutePath());
                    }
                }
                isDel = file.delete();
            }
        }
        return isDel;
    }

    /**
     * 通过文件路径删除文件（文件类型）或文件夹（文件夹类型）
     */
    public static boolean deleteByPath(String filePath) {
        boolean i = false;
        try {
            // Null, empty or blank paths are rejected before any File is built.
            if (filePath != null && filePath.trim().length() != 0) {
                File file = new File(filePath);
                i = deleteFile(file);
            }
        } catch (Exception e) {
        }

        // False after any exception as well as for rejected input.
        return i;
    }

}
