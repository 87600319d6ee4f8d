package com.quavatro.cyvozo.common.fileloader;

import android.content.Context;

import com.quavatro.cyvozo.common.helper.Md5Utils;

import java.io.File;

/**
 * Where downloaded files of one kind are kept: each url maps to a file named after its MD5 in the
 * cache folder, and to a temp file that a download writes first.
 */
public abstract class FileCache {

    protected final Context context;

    public FileCache(Context context) {
        this.context = context;
    }

    /** The cache folder; by default the one getCachePath names. */
    public String getCacheDir() {
        return getCachePath();
    }

    /** The cache folder under its other name; by default the app's cache folder. */
    public String getCachePath() {
        return context.getCacheDir().getAbsolutePath();
    }

    public String getFileName(String url) {
        return Md5Utils.md5OfString(url);
    }

    public String getTempFileName(String url) {
        return getFileName(url) + ".tmp";
    }

    public File getFile(String url) {
        return new File(ensureDir(), getFileName(url));
    }

    public File getTempFile(String url) {
        return new File(ensureDir(), getTempFileName(url));
    }

    /** Drops the unfinished download of the url. */
    public boolean remove(String url) {
        return getTempFile(url).delete();
    }

    /** Deletes the cached file of the url. */
    public boolean delete(String url) {
        return getFile(url).delete();
    }

    private File ensureDir() {
        File dir = new File(getCacheDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
