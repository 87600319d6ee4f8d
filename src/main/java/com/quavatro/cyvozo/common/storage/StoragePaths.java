/*
 * Maps many differently named folder getters onto a smaller set of CacheDirs calls, so several
 * methods return the same path. Only getTempPath, getPhotoCachePath and getPkResourceDir append a
 * subfolder. getPictureDir alone reads the public Pictures folder from Environment instead of
 * CacheDirs. Creating, deleting and clearing are passed straight to CacheDirs, with no checks of
 * their own.
 */
package com.quavatro.cyvozo.common.storage;

import android.os.Environment;

import java.io.File;

/**
 * Named folders of the app's storage. Every path ends with a separator, so a file name can be
 * appended. The folders themselves live in CacheDirs.
 */
public class StoragePaths {

    /** The app's folder on the storage. */
    public static String getBasePath() {
        return CacheDirs.getRootDir();
    }

    /**
     * getBasePath, getStorageDir, getDirectory and getChannelDir all return CacheDirs.getRootDir,
     * so they always agree.
     */
    public static String getStorageDir() {
        return CacheDirs.getRootDir();
    }

    public static String getDirectory() {
        return CacheDirs.getRootDir();
    }

    /** Root handed to the video engine for its data. */
    public static String getDataRoot() {
        // Same folder that getVideoCachePath returns.
        return CacheDirs.getVideoDataDir();
    }

    /** Root of the clearable caches, under the app folder. */
    public static String getCacheRoot() {
        return CacheDirs.getCacheDir2();
    }

    /**
     * getCacheRoot, getCacheDir, getCachePath and getCacheDirPath all return
     * CacheDirs.getCacheDir2.
     */
    public static String getCacheDir() {
        return CacheDirs.getCacheDir2();
    }

    public static String getCachePath() {
        return CacheDirs.getCacheDir2();
    }

    public static String getCacheDirPath() {
        return CacheDirs.getCacheDir2();
    }

    public static String getTempPath() {
        // A subfolder of the cache root, ending in a separator so a file name can follow. The
        // folder is not created here; callers use makeDirs.
        return CacheDirs.getCacheDir2() + "temp" + File.separator;
    }

    public static String getDownloadDir() {
        // The three download getters share CacheDirs.getV2ResourceDownDir.
        return CacheDirs.getV2ResourceDownDir();
    }

    public static String getDownloadFolder() {
        return CacheDirs.getV2ResourceDownDir();
    }

    public static String getDownloadDirectory() {
        return CacheDirs.getV2ResourceDownDir();
    }

    public static String getImagePath() {
        return CacheDirs.getNewImageDir();
    }

    public static String getImageCachePath() {
        return CacheDirs.getNewImageDir();
    }

    public static String getPhotoPath() {
        return CacheDirs.getUserDir();
    }

    public static String getPhotoCachePath() {
        // A cache subfolder inside the folder getPhotoPath returns, with its own trailing
        // separator.
        return CacheDirs.getUserDir() + "cache" + File.separator;
    }

    public static String getPictureDir() {
        // Reads the shared Pictures folder of external storage, not the app folder.
        // getAbsolutePath gives no trailing separator, so one is added to match the other getters.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator;
    }

    public static String getSplashDir() {
        return CacheDirs.getSplashDir();
    }

    public static String getHofPicDir() {
        return CacheDirs.getInkehofDir();
    }

    public static String getVideoDir() {
        return CacheDirs.getLaunchVideoDir();
    }

    public static String getVideoCachePath() {
        // Same folder as getDataRoot.
        return CacheDirs.getVideoDataDir();
    }

    public static String getVideoEditDir() {
        return CacheDirs.getVideoEditDir();
    }

    public static String getShortVideoDir() {
        return CacheDirs.getShortVideoDir();
    }

    public static String getSourceCachePath() {
        return CacheDirs.getResourceDir();
    }

    public static String getMusicPath() {
        return CacheDirs.getMusicDir();
    }

    /** Decoded accompaniment audio, ready to play. */
    public static String getPlayDirectory() {
        return CacheDirs.getAccompV2Dir();
    }

    public static String getLivePath() {
        return CacheDirs.getLiveRecordDir();
    }

    public static String getLogPath() {
        return CacheDirs.getLogDir();
    }

    public static String getPkResourceDir() {
        // The pk subfolder of the gift resource folder; it is not created here.
        return CacheDirs.getGiftResourceDir() + "pk" + File.separator;
    }

    public static String getChannelDir() {
        return CacheDirs.getRootDir();
    }

    /** Folders that get a .nomedia file, so galleries skip them. */
    public static String getPrimaryMediaDir() {
        return CacheDirs.getNewImageDir();
    }

    public static String getSecondaryMediaDir() {
        // Same folder as getShortVideoDir, while getPrimaryMediaDir matches getImagePath.
        return CacheDirs.getShortVideoDir();
    }

    /**
     * makeDirs and createDirs both delegate to CacheDirs.createDir.
     */
    public static void makeDirs(String dirPath) {
        CacheDirs.createDir(dirPath);
    }

    public static void createDirs(String dirPath) {
        CacheDirs.createDir(dirPath);
    }

    public static boolean deletePath(String path) {
        // Returns whatever CacheDirs.deleteByPath reports.
        return CacheDirs.deleteByPath(path);
    }

    public static void clearCacheDirs() {
        CacheDirs.clearCache();
    }
}
