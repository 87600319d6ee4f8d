/*
 * Derives the local paths and remote URLs used for an accompaniment from its AccoModel. The local
 * file name is a hash of the chosen audio URL plus the track id, placed in the download directory,
 * with a .tmp sibling used while downloading and a matching path in the play directory. Audio URLs
 * are either taken whole or joined to a configured media base, and lyric URLs to their own
 * configured bases. Audio helpers return an empty string or false when the model, track or audio
 * is null, while lyric helpers depend on hasLyric instead.
 */
package com.quavatro.cyvozo.business.room.acco;

import android.text.TextUtils;

import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;

import java.io.File;

public class AccoFileUtils {

    public static String getAudioFilePath(AccoModel model) {
        if (!isValidModel(model)) {
            return "";
        }
        // Concatenated with no separator added, unlike getPlayDir, which appends one itself.
        return getDownloadDir() + getFileName(model);
    }


    public static String getPlayFilePath(AccoModel model) {
        if (!isValidModel(model)) {
            return "";
        }
        return getPlayDir() + getFileName(model);
    }

    /**
     * Creates the directory on first use and returns it with a trailing separator.
     */
    public static String getPlayDir() {
        String path = CacheDirs.getAccompV2Dir();
        File out = new File(path);
        if (!out.exists()) {
            out.mkdirs();
        }
        return (out.getAbsolutePath() + File.separator);
    }


    public static String getDownloadDir() {
        return CacheDirs.getAccompDir();
    }

    public static String getTempFilePath(AccoModel model) {
        if (!isValidModel(model)) {
            return "";
        }
        String filePath = getAudioFilePath(model);
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        return filePath + ".tmp";
    }


    /**
     * The name changes whenever the preferred URL changes, for example once new_url is filled in,
     * so a file saved under the old URL is no longer found. hashCode can be negative, giving names
     * that start with a minus sign.
     */
    public static String getFileName(AccoModel model) {
        if (!isValidModel(model)) {
            return "";
        }
        return String.valueOf((getAudioUrl(model) + model.track.id).hashCode());
    }

    /**
     * Bare name inside the download directory, matching the tail of getTempFilePath, as the rename
     * in AccoDownloadJob.onComplete needs.
     */
    public static String getTempFileName(AccoModel model) {
        if (!isValidModel(model)) {
            return "";
        }
        return getFileName(model) + ".tmp";
    }


    public static String getDownloadUrl(AccoModel model) {
        if (!isValidModel(model)) {
            return "";
        } else {
            // Relative URLs are joined to the media base with one slash between them: base cdn/m/
            // with /a.mp3 gives cdn/m/a.mp3, and cdn/m with a.mp3 gives the same. A blank base or
            // empty audio URL yields an empty string, which the task reports as code 4.
            if (model.track.audio.has_full_url) {
                return getAudioUrl(model);
            } else {
                String bzMediaUrl = ConfigUrl.BZ_MEDIAURL.getUrl();
                if (StringUtils.isBlank(bzMediaUrl)) {
                    return "";
                }
                String audioUrl = getAudioUrl(model);
                if (TextUtils.isEmpty(audioUrl)) {
                    return "";
                }
                if (bzMediaUrl.endsWith("/")) {
                    if (audioUrl.startsWith("/") && audioUrl.length() > 1) {
                        audioUrl = audioUrl.substring(1);
                    }
                    return bzMediaUrl + audioUrl;
                } else {
                    if (audioUrl.startsWith("/")) {
                        return bzMediaUrl + audioUrl;
                    } else {
                        return bzMediaUrl + File.separator + audioUrl;
                    }
                }

            }
        }
    }

    public static String getAudioUrl(AccoModel model) {
        if (!isValidModel(model)) {
            return "";
        }
        return StringUtils.isBlank(model.track.audio.new_url) ? model.track.audio.url : model.track.audio.new_url;
    }

    public static boolean hasNewUrl(AccoModel model) {
        if (!isValidModel(model)) {
            return false;
        }
        return !StringUtils.isBlank(model.track.audio.new_url);
    }

    public static boolean isValidModel(AccoModel model) {
        return !(model == null || model.track == null || model.track.audio == null);
    }

    /**
     * Only the final file counts; a leftover .tmp from an interrupted run does not.
     */
    public static boolean isAudioDownloaded(AccoModel model) {
        String audioLocalPath = getAudioFilePath(model);
        if (!TextUtils.isEmpty(audioLocalPath)) {
            File file = new File(audioLocalPath);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }


    public static boolean hasLyric(AccoModel model) {
        if (model == null || model.track == null || model.track.lyric == null ||
                TextUtils.isEmpty(model.track.lyric.url) || TextUtils.isEmpty(model.track.lyric.type)) {
            return false;
        }

        // Type matching is exact and case-sensitive, so any other value means no lyric.
        if ("drc".equals(model.track.lyric.type) || "lrc".equals(model.track.lyric.type)) {
            return true;
        }
        return false;
    }

    public static String getLrcUrl(AccoModel model) {
        boolean isAccoHasLyric = hasLyric(model);
        if (!isAccoHasLyric) {
            return "";
        }
        // The LRC base gets a separator inserted, while the DRC base below is concatenated
        // directly.
        return ConfigUrl.LRC_DOWNLOAD.getUrl() + File.separator + model.track.lyric.url;
    }

    public static String getDrcUrl(AccoModel model) {
        boolean isAccoHasLyric = hasLyric(model);
        if (!isAccoHasLyric) {
            return "";
        }
        return ConfigUrl.DRC_DOWNLOAD.getUrl() + model.track.lyric.url;
    }


}
