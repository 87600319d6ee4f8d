/*
 * Builds absolute paths for the short-video directories and files on top of StoragePaths. Each
 * directory getter passes its path through ensureDirectoryPath, which tries to create the folder
 * and returns the path whether or not that worked. The build* and file-path helpers then join
 * names onto these folders, falling back to a random UUID name in some cases. getFinishedVideoPath
 * reports a video only once a matching .finish marker file also exists.
 */
package com.quavatro.cyvozo.business.shortvideo.helper;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.storage.StoragePaths;

import java.io.File;
import java.util.UUID;

public class VideoPaths {
    public static final String getSourceCacheDir() {
        return ensureDirectoryPath(StoragePaths.getSourceCachePath());
    }

    public static final String getTempDir() {
        return ensureDirectoryPath(StoragePaths.getTempPath());
    }

    public static final String getVoiceDir() {
        // The name is appended directly, so this is a subfolder only if the temp path ends with a
        // separator.
        return ensureDirectoryPath(getTempDir() + "voice" + File.separator);
    }

    public static final String getImageDir() {
        return ensureDirectoryPath(StoragePaths.getImagePath());
    }

    public static final String getVideoCacheDir() {
        return ensureDirectoryPath(StoragePaths.getVideoCachePath());
    }

    public static final String getFinishedVideoDir() {
        // Resolves to the same folder as getVideoCacheDir.
        return ensureDirectoryPath(StoragePaths.getVideoCachePath());
    }

    public static final String getPhotoDir() {
        return ensureDirectoryPath(StoragePaths.getPhotoPath());
    }

    public static final String getMusicDir() {
        return ensureDirectoryPath(StoragePaths.getMusicPath());
    }

    public static final String getLiveDir() {
        return ensureDirectoryPath(StoragePaths.getLivePath());
    }

    public static final String getPhotoCacheDir() {
        return ensureDirectoryPath(StoragePaths.getPhotoCachePath());
    }

    public static final String getImageCacheDir() {
        return ensureDirectoryPath(StoragePaths.getImageCachePath());
    }

    public static final String getLogDir() {
        return ensureDirectoryPath(StoragePaths.getLogPath());
    }

    public static final String buildImagePath(String... name) {
        // Names are concatenated with no separator, so ("a", "b.jpg") gives "ab.jpg"; with no
        // names, a UUID plus ".jpg" is used.
        StringBuilder sb = joinArgs(name);
        return new File(getImageCacheDir(), (sb.length() != 0 ? sb.toString() : generateRandomFileName(".jpg"))).getAbsolutePath();
    }

    public static final String buildVideoPath(String... name) {
        StringBuilder sb = joinArgs(name);
        // Placed under the image directory; with no names, the random name has no extension.
        return new File(getImageDir(), (sb.length() != 0 ? sb.toString() : generateRandomFileName(""))).getAbsolutePath();
    }

    public static final String buildAudioPath(String... name) {
        StringBuilder sb = joinArgs(name);
        return new File(getImageDir(), (sb.length() != 0 ? sb.toString() : generateRandomFileName(""))).getAbsolutePath();
    }

    public static final String buildTempPath(String... name) {
        StringBuilder sb = joinArgs(name);
        // Unlike the image, video and audio builders, this one has no random-name fallback.
        return new File(getSourceCacheDir(), sb.toString()).getAbsolutePath();
    }

    public static final String buildCachePath(String... name) {
        StringBuilder sb = joinArgs(name);
        return new File(getVideoCacheDir(), sb.toString()).getAbsolutePath();
    }

    public static String getFinishedVideoPath(String md5) {
        String path = null;
        if (!StringUtils.isEmpty(md5)) {
            // For example, md5 "abc" needs both <cache>abc.mp4 and <cache>abc.mp4.finish. If
            // either is missing the result is null, as it also is for an empty md5.
            path = getVideoCacheDir() + md5 + ".mp4";
            String pathFinish = getVideoCacheDir() + md5 + ".mp4.finish";
            File out = new File(path);
            File out_finish = new File(pathFinish);
            if (out.exists() && out_finish.exists()) {
                return path;
            }
            return null;
        }
        return path;
    }

    public static final String getTempFilePath(String url) {
        String path = "";
        if (!StringUtils.isEmpty(url)) {
            String name;
            int index = url.lastIndexOf("/");
            if (index == -1 || index >= url.length() - 1) {
                name = url;
            } else {
                name = url.substring(index + 1);
            }
            path = getMusicDir() + name;
        }
        return path;
    }

    public static final String getCachedFilePath(String url) {
        String path = "";
        if (!StringUtils.isEmpty(url)) {
            String name;
            int index = url.lastIndexOf("/");
            if (index == -1 || index >= url.length() - 1) {
                name = url;
            } else {
                name = url.substring(index + 1);
            }
            // Same name rule as getTempFilePath, but under the temp folder instead of the music
            // folder.
            path = getTempDir() + name;
        }
        return path;
    }

    private static boolean ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        // Any existing entry counts, even a regular file with that name.
        if (f.exists()) {
            return true;
        }
        int count = 1;
        // Makes up to five mkdirs attempts: count runs from 1 to 5, and the loop stops at the
        // first success.
        do {
            if (f.mkdirs()) {
                return true;
            }
            count++;
        } while (count <= 5);
        return false;
    }

    private static String ensureDirectoryPath(String path) {
        // The result is ignored, so callers get the path even if the directory could not be made;
        // any failure shows up only when files are later written there.
        if (ensureDirectory(path)) {
        }
        return path;
    }

    private static final String generateRandomFileName(String suffix) {
        return new StringBuffer().append(UUID.randomUUID().toString()).append(suffix).toString();
    }

    @NonNull
    private static StringBuilder joinArgs(String[] args) {
        StringBuilder sb = new StringBuilder();
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                // StringBuilder appends a null element as the text "null".
                sb.append(args[i]);
            }
        }
        return sb;
    }
}
