/*
 * Stores the playlist in the playlist table through DbManager and builds a song list from the
 * device media library plus downloaded accompaniment tracks. Inserts and deletes hold
 * DbManager.lock, while the membership query runs without it. Removing a downloaded track first
 * drops its accompaniment download, then deletes its playlist row. scanSongs turns media rows into
 * SongModel with duration in seconds, skips flac files and anything under 60 seconds, appends
 * downloaded tracks, and sorts the whole list newest first by createTime.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.io.BooleanPreference;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.acco.AccoUtils;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoDownloadManager;
import com.quavatro.cyvozo.common.db.DbManager;
import com.quavatro.cyvozo.entity.acco.AccoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 播放列表的数据库操作相关
 *
 */

public class PlaylistStore {

    /**
     * Returns 0 for a null song, the value DbManager.insert returns cast to int on success, and -1
     * when the insert throws, since ret keeps its starting value and the exception is only logged.
     * add_time is stamped with the current time here rather than taken from the model.
     */
    public static int insertSong(SongModel songModel) {
        if (songModel == null) {
            return 0;
        }

        int ret = -1;
        try {
            // Holds DbManager.lock so this write doesn't interleave with other locked database
            // access.
            synchronized (DbManager.lock) {
                ContentValues values = new ContentValues();
                values.put("id", songModel.id);
                values.put("create_time", songModel.createTime);
                values.put("add_time", System.currentTimeMillis());
                values.put("name", songModel.name);
                values.put("author", songModel.author);
                values.put("source", songModel.source);
                values.put("duration", songModel.duration);
                values.put("filepath", songModel.filePath);

                ret = (int) DbManager.getInstance().insert("playlist", null, values);
            }
        } catch (Exception e) {
            Logger.error("e=" + e.toString());
        }

        return ret;
    }

    /**
     * Returns the count DbManager.delete reports for rows with this id; unlike insertSong,
     * exceptions are not caught here.
     */
    public static int deleteSong(String id) {
        int ret = 0;

        synchronized (DbManager.lock) {
            ret = DbManager.getInstance().delete("playlist", "id=?", new String[]{id});
            return ret;
        }
    }

    /**
     * 移除已经下载的伴奏，并删除数据库信息
     */
    public static void removeDownloadedTrack(String id) {
        // When several downloads share the id, the last one in the list is removed, because the
        // loop doesn't break. The playlist row is deleted afterwards whether or not a matching
        // download was found.
        AccoModel acco = null;
        ArrayList<AccoModel> downloadedList = AccoDownloadManager.getInstance().getDownloadedList();
        for (AccoModel tempData : downloadedList) {
            if (tempData != null && tempData.track != null) {
                String trackId = String.valueOf(tempData.track.id);
                if (!TextUtils.isEmpty(trackId) && trackId.equals(id)) {
                    acco = tempData;
                }
            }
        }

        // 移除已下载的伴奏
        if (acco != null) {
            AccoDownloadManager.getInstance().removeAcco(acco);
        }

        // 删除数据库
        deleteSong(id);
    }

    /**
     * 歌曲是否在歌单里面
     */
    public static boolean isInPlaylist(String songId) {
        // Any row with this id makes the result true; a null or empty id returns false without
        // querying.
        boolean isInPlaylist = false;
        if (!TextUtils.isEmpty(songId)) {
            String sql = "select * from playlist where id == ?";
            Cursor cursor = DbManager.getInstance().rawQuery(sql, new String[]{songId});
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        isInPlaylist = true;
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // The cursor is closed in finally, so it is released even when moveToNext
                    // throws.
                    BooleanPreference.closeQuietly(cursor);
                }
            }
        }

        return isInPlaylist;
    }

    /**
     * 扫描已经下载好在本地的音乐（过滤1分钟以下的歌曲）
     */
    public static ArrayList<SongModel> scanSongs() {
        // Returns null only when the content resolver gives no cursor; otherwise a list, which may
        // be empty.
        ArrayList<SongModel> songs = new ArrayList<>();
        // The selection keeps only rows of the audio table flagged as music; the last argument is
        // the sort order.
        Cursor cursor = ResourceUtils.getContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, MediaStore.Audio.Media.IS_MUSIC);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SongModel song = new SongModel();
                song.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                song.author = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                song.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // DURATION is in milliseconds and integer division truncates, so 59,999 ms becomes
                // 59 and the 60-second filter below drops it.
                song.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) / 1000; //毫秒转秒
                song.source = 0; // 本地歌曲
                // createTime from DATE_ADDED feeds both the local id and the newest-first sort.
                song.createTime = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));

                // A track of exactly 60 seconds passes, 59 does not; flac paths are dropped
                // whatever their length.
                if (!isFlacFile(song.filePath) && song.duration >= 60) { //过滤flac格式，不支持无损音乐
                    song.name = stripExtension(song.name);
                    // The id joins the title with its extension stripped and createTime: a title
                    // "Song.mp3" with createTime 1000 becomes "Song-1000".
                    song.id = song.name + "-" + song.createTime; //本地歌曲的唯一id暂时
                    songs.add(song);
                }
            }
            cursor.close();

            // 加上已经下载的伴奏
            ArrayList<AccoModel> downloadedList = AccoDownloadManager.getInstance().getDownloadedList();
            // Downloaded tracks skip the flac and length filters; a missing singer gives an empty
            // author and missing audio gives duration 0.
            for (AccoModel temp : downloadedList) {
                if (temp != null && temp.track != null) {
                    SongModel song = new SongModel();
                    song.id = String.valueOf(temp.track.id);
                    song.name = temp.track.name;
                    song.author = temp.track.singer != null ? temp.track.singer.name : "";
                    song.filePath = AccoUtils.getPlayAudioPath(temp);
                    song.duration = temp.track.audio != null ? temp.track.audio.length : 0;
                    song.source = 1; // 网上的伴奏
                    song.createTime = temp.createTime;

                    songs.add(song);
                }
            }

            // 按照加入列表时间排序
            sortByDateAdded(songs);

            return songs;
        }

        return null;
    }

    /**
     * Only the lowercase text after the last dot counts: "a.flac" matches, while "a.FLAC" and a
     * path ending in a dot give no match.
     */
    private static boolean isFlacFile(String filepath) {
        boolean ret = false;
        if (!TextUtils.isEmpty(filepath)) {
            String extension = "";
            final int dotPos = filepath.lastIndexOf('.');
            if (0 <= dotPos && dotPos < filepath.length() - 1) {
                extension = filepath.substring(dotPos + 1);
            }

            if ("flac".equals(extension)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Cuts from the last dot onward, so "My.Song.mp3" becomes "My.Song"; a name without a dot is
     * kept, and a null or empty name becomes an empty string.
     */
    private static String stripExtension(String orgName) {
        String filename = "";
        if (TextUtils.isEmpty(orgName)) {
            return filename;
        }

        filename = orgName;
        final int dotPos = orgName.lastIndexOf('.');
        if (0 <= dotPos && dotPos < orgName.length()) {
            filename = orgName.substring(0, dotPos);
        }

        return filename;
    }

    /**
     * Orders by createTime descending: values 5, 9, 7 sort to 9, 7, 5. Equal times keep their
     * order because Collections.sort is stable.
     */
    private static void sortByDateAdded(List<SongModel> songs) {
        if (CollectionUtils.isEmpty(songs)) {
            return;
        }

        Comparator<SongModel> comparator = new Comparator<SongModel>() {
            private int compareByDateAdded(SongModel s1, SongModel s2) {
                int ret = 0;
                if (s1.createTime == s2.createTime) {
                    ret = 0;
                } else if (s1.createTime < s2.createTime) {
                    ret = 1;
                } else {
                    ret = -1;
                }

                return ret;
            }

            @Override
            public int compare(SongModel s1, SongModel s2) {
                return compareByDateAdded(s1, s2);
            }
        };

        // Any exception from the sort is swallowed, leaving the list in whatever order it had
        // reached.
        try {
            Collections.sort(songs, comparator);
        } catch (Exception e) {
            // IGNORE
        }
    }
}
