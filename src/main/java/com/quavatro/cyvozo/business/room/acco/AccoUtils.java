/*
 * Derives every path and URL for an accompaniment from its AccoModel. File names come from a hash
 * of the raw audio URL and track id, the download and play folders are joined with that name, and
 * download and lyric URLs are built from configured base URLs. Most methods first call isValid and
 * return an empty string or false for a model without track or audio, so callers test for ""
 * rather than null. cleanDecodeAudio wipes the play folder in the background.
 */
package com.quavatro.cyvozo.business.room.acco;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.file.FileUtils;
import com.quavatro.cyvozo.common.path.StoragePaths;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AccoUtils {

    // 本地音频完整保存路径
    public static String getLocalAudioPath(AccoModel acco) {
        if (!AccoUtils.isValid(acco)) {
            return "";
        }
        // Joins directory and name directly, with no separator added here.
        return AccoUtils.getDownloadDirectory() + AccoUtils.getFileName(acco);
    }

    public static String getPlayAudioPath(AccoModel acco) {
        if (!AccoUtils.isValid(acco)) {
            return "";
        }
        return AccoUtils.getPlayDirectory() + AccoUtils.getFileName(acco);
    }

    /**
     * Creates the folder on demand, ignoring whether mkdirs succeeded, and always ends the result
     * with a separator.
     */
    public static String getPlayDirectory() {
        String filePath = StoragePaths.getPlayDirectory();
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator;
    }

    public static void cleanDecodeAudio() {
        // The whole play folder is deleted recursively on the computation scheduler; errors go to
        // the labelled DefaultSubscriber.
        Observable.just(StoragePaths.getPlayDirectory())
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        if (!TextUtils.isEmpty(path)) {
                            FileUtils.deleteRecursively(new File(path));
                        }
                    }

                })
                .subscribe(new DefaultSubscriber("AccoDownloadUtil cleanDecodeAudio"));
    }

    // 音频保存的目录,绝对路径: the folder AccoDownloadTask writes the audio into
    public static String getDownloadDirectory() {
        return AccoFileUtils.getDownloadDir();
    }

    // 音频保存的临时文件路径, 绝对路径
    public static String getTempFilePath(AccoModel acco) {
        String downloadPath = "";
        if (!AccoUtils.isValid(acco)) {
            return downloadPath;
        }
        downloadPath = getLocalAudioPath(acco);
        if (TextUtils.isEmpty(downloadPath)) {
            return "";
        }
        // The final path plus .tmp, matching getTempFileName, which onComplete renames into the
        // final name.
        return downloadPath + ".tmp";
    }

    public static String getFileName(AccoModel acco) {
        if (!AccoUtils.isValid(acco)) {
            return "";
        }
        // The name is the decimal String.hashCode of raw URL plus track id, an int that may be
        // negative, so a name such as -1234567 is possible; a non-blank new_url changes the name.
        String rawUrl = AccoUtils.getRawAudioUrl(acco) + acco.track.id;
        return String.valueOf(rawUrl.hashCode());
    }

    public static String getTempFileName(AccoModel acco) {
        if (!AccoUtils.isValid(acco)) {
            return "";
        }
        return AccoUtils.getFileName(acco) + ".tmp";
    }

    public static String getDownloadUrl(AccoModel acco) {
        if (!AccoUtils.isValid(acco)) {
            return "";
        }
        // Full URLs are used as they are; otherwise the relative path is joined to the configured
        // media root, and a blank root or path yields "".
        if (acco.track.audio.has_full_url) {
            return AccoUtils.getRawAudioUrl(acco);
        }
        String rootUrl = ConfigUrl.BZ_MEDIAURL.getUrl();
        if (StringUtils.isBlank(rootUrl)) {
            return "";
        }
        String url = getRawAudioUrl(acco);
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // One slash joins the parts, File.separator being / on Android: root base with path /a.mp3
        // or a.mp3 gives base/a.mp3, and root base/ with /a.mp3 drops the leading slash, giving
        // base/a.mp3 too.
        if (!rootUrl.endsWith("/")) {
            if (url.startsWith("/")) {
                return rootUrl + url;
            } else {
                return rootUrl + File.separator + url;
            }
        } else {
            if (url.startsWith("/") && url.length() > 1) {
                url = url.substring(1);
            }
            return rootUrl + url;
        }
    }

    public static String getRawAudioUrl(AccoModel acco) {
        if (!AccoUtils.isValid(acco)) {
            return "";
        }
        // new_url wins whenever it is not blank; url is the fallback and may itself be empty.
        if (StringUtils.isBlank(acco.track.audio.new_url)) {
            return acco.track.audio.url;
        }
        return acco.track.audio.new_url;
    }

    public static boolean hasNewUrl(AccoModel acco) {
        return AccoUtils.isValid(acco) && !StringUtils.isBlank(acco.track.audio.new_url);
    }

    public static boolean isValid(AccoModel acco) {
        return (acco != null && acco.track != null && acco.track.audio != null);
    }

    // 音频文件是否存在，true:存在，false:不存在
    public static boolean isAudioDownloaded(AccoModel acco) {
        boolean result = false;
        String audioLocalPath = getLocalAudioPath(acco);
        if (!TextUtils.isEmpty(audioLocalPath)) {
            File audioFile = new File(audioLocalPath);
            if (audioFile.exists() && audioFile.isFile()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 是否有歌词，支持drc和lrc歌词
     */
    public static boolean hasLyric(AccoModel acco){
        // Needs both a non-empty URL and a type of exactly drc or lrc; any other type counts as no
        // lyric.
        return (acco != null && acco.track != null && acco.track.lyric != null
                && !TextUtils.isEmpty(acco.track.lyric.url)
                && !TextUtils.isEmpty(acco.track.lyric.type) && ("drc"
                .equals(acco.track.lyric.type) || "lrc"
                .equals(acco.track.lyric.type)));
    }

    public static String getLrcUrl(AccoModel acco) {
        String result = "";
        boolean isAccoHasLyric = AccoUtils.hasLyric(acco);
        if (!isAccoHasLyric) {
            return result;
        }
        // LRC puts File.separator between the base URL and the lyric path.
        result = ConfigUrl.LRC_DOWNLOAD.getUrl() + File.separator + acco.track.lyric.url;
        return result;
    }

    public static String getDrcUrl(AccoModel acco) {
        String result = "";
        boolean isAccoHasLyric = AccoUtils.hasLyric(acco);
        if (!isAccoHasLyric) {
            return result;
        }
        // DRC joins base URL and lyric path directly, with no separator added, unlike getLrcUrl.
        result = ConfigUrl.DRC_DOWNLOAD.getUrl() + acco.track.lyric.url;
        return result;
    }
}
