/*
 * Static helpers for songs. The user's playlist is kept in a "playlist" table through DbManager. A
 * second list of songs on the device is built from MediaStore plus downloaded tracks. Inserts and
 * deletes hold DbManager.lock, while the queries read without it. The device list drops flac files
 * and tracks under 60 seconds, and it builds ids from the stripped title and date added.
 * Downloaded tracks use their track ids. The whole list is then sorted by createTime, largest
 * first.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.business.room.acco.AccoFileUtils;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoLocalManager;
import com.quavatro.cyvozo.common.db.DbManager;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaylistDao {

    /**
     * Returns the row id from DbManager.insert cast to int, -1 when the insert throws, and 0 for
     * null input. add_time is set to the current time, and queryAllSongs orders by that column.
     */
    public static int insertSong(SongModel songModel) {
        if (songModel == null) {
            return 0;
        }
        int index = -1;
        try {
            synchronized (DbManager.lock) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("id", songModel.id);
                initialValues.put("create_time", songModel.createTime);
                initialValues.put("add_time", System.currentTimeMillis());
                initialValues.put("name", songModel.name);
                initialValues.put("author", songModel.author);
                initialValues.put("source", songModel.source);
                initialValues.put("duration", songModel.duration);
                initialValues.put("filepath", songModel.filePath);
                index = (int) DbManager.getInstance().insert("playlist", null, initialValues);
            }
        } catch (Exception e1) {
            IKLog.error("e=" + e1.toString());
        }
        return index;
    }

    /**
     * Deletes every row with this id and returns DbManager.delete's result. A null id is passed
     * through unchecked.
     */
    public static int deleteSong(String id) {
        synchronized (DbManager.lock) {
            int index = DbManager.getInstance().delete("playlist", "id=?", new String[]{id});
            return index;
        }
    }

    /**
     * 删除缓存音频
     */
    public static void removeDownloadedSong(String id) {
        ArrayList<AccoModel> downloadedList = AccoLocalManager.getInstance().getDownloadedAccos();
        AccoModel temp = null;
        for (AccoModel model : downloadedList) {
            if (model != null && model.track != null) {
                String accId = String.valueOf(model.track.id);
                if (!TextUtils.isEmpty(accId) && accId.equals(id)) {
                    temp = model;
                }
            }
        }
        if (temp != null) {
            AccoLocalManager.getInstance().removeAcco(temp);
        }
        deleteSong(id);
    }

    /**
     * Rows come newest-added first. If reading fails partway, the rows read so far are returned,
     * and the cursor is closed in every case. isPlaying is never set here, so it is false on every
     * entry.
     */
    public static ArrayList<SongModel> queryAllSongs() {
        ArrayList<SongModel> playlistSongModels = new ArrayList<>();
        String sql = "select * from playlist order by add_time desc";
        Cursor cursor = DbManager.getInstance().rawQuery(sql, new String[]{});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SongModel songModel = new SongModel();
                    songModel.id = cursor.getString(cursor.getColumnIndex("id"));
                    songModel.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                    songModel.addTime = cursor.getLong(cursor.getColumnIndex("add_time"));
                    songModel.name = cursor.getString(cursor.getColumnIndex("name"));
                    songModel.author = cursor.getString(cursor.getColumnIndex("author"));
                    songModel.source = cursor.getInt(cursor.getColumnIndex("source"));
                    songModel.duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    songModel.filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                    playlistSongModels.add(songModel);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return playlistSongModels;
    }

    /**
     * True when at least one row has this id. An empty or null id gives false without running a
     * query.
     */
    public static boolean isSongSaved(String id) {
        if (!TextUtils.isEmpty(id)) {
            String sql = "select * from playlist where id == ?";
            Cursor cursor = DbManager.getInstance().rawQuery(sql, new String[]{id});
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        return true;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            }
        }
        return false;
    }

    /**
     * Returns null rather than an empty list when MediaStore gives no cursor, and downloaded
     * tracks are then skipped as well.
     */
    public static ArrayList<SongModel> queryLocalSongs() {
        ArrayList<SongModel> localList = new ArrayList<>();
        final ContentResolver contentResolver = AppContexts.getApplication().getContentResolver();
        final String orderBy = MediaStore.Audio.Media.IS_MUSIC;
        final Cursor cursor = contentResolver
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, orderBy);
        if (cursor == null) {
            return null;
        }
        // Filtering criteria
        final int ignoreDuration = 60;

        SongModel localSong;
        while (cursor.moveToNext()) {
            localSong = new SongModel();
            localSong.name = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
            localSong.author = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
            localSong.filePath = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
            localSong.duration = (long) cursor.getInt(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)) / 1000;
            localSong.source = 0;
            // MediaStore's DATE_ADDED is in seconds.
            localSong.createTime = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_ADDED));
            //过滤掉flac文件
            if (isFlacFile(localSong.filePath)) {
                continue;
            }

            if (localSong.duration < ignoreDuration) {
                continue;
            }
            // The title loses everything from its last dot, and the id becomes title, dash and
            // date added. A title "song.mp3" with date 12345 gives name "song" and id
            // "song-12345".
            localSong.name = stripExtension(localSong.name);
            localSong.id = localSong.name + "-" + localSong.createTime;
            localList.add(localSong);
        }

        cursor.close();

        ArrayList<AccoModel> downloadedList = AccoLocalManager.getInstance().getDownloadedAccos();
        SongModel netSong;
        // Downloads skip the flac and duration filters. They get source 1, their track id as id,
        // and the decrypted play path as filePath. A missing singer gives an empty author, and
        // missing audio gives duration 0.
        for (AccoModel accModel : downloadedList) {
            if (accModel == null || accModel.track == null) {
                continue;
            }
            netSong = new SongModel();
            netSong.id = String.valueOf(accModel.track.id);
            netSong.name = accModel.track.name;
            netSong.author = accModel.track.singer != null ? accModel.track.singer.name : "";
            netSong.filePath = AccoFileUtils.getPlayFilePath(accModel);
            netSong.duration = accModel.track.audio != null ? accModel.track.audio.length : 0;
            netSong.source = 1;
            netSong.createTime = accModel.createTime;
            localList.add(netSong);
        }
        sortByAddTime(localList);
        return localList;
    }

    /**
     * The comparison is case-sensitive on the text after the last dot. "a.flac" matches, but
     * "a.FLAC", "flac" and "a." do not.
     */
    private static boolean isFlacFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            String lastName = "";
            int dot = fileName.lastIndexOf('.');
            if ((dot > -1) && (dot < (fileName.length() - 1))) {
                lastName = fileName.substring(dot + 1);
            }

            return "flac".equals(lastName);
        }
        return false;
    }

    /**
     * Cuts at the last dot: "a.b.mp3" gives "a.b", ".hidden" gives "", and a name without a dot
     * comes back unchanged. Empty or null input gives "".
     */
    private static String stripExtension(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        if ((dot > -1) && (dot < (filename.length()))) {
            return filename.substring(0, dot);
        }
        return filename;
    }

    /**
     * Sorts by createTime with larger values first, and entries with equal times keep their
     * relative order because Collections.sort is stable. Any exception from sorting is swallowed.
     */
    private static void sortByAddTime(List<SongModel> songModels) {
        if (!CollectionUtils.isEmpty(songModels)) {
            try {
                Collections.sort(songModels, new Comparator<Object>() {
                    @Override
                    public int compare(Object o, Object o1) {
                        return compareSongs((SongModel) o, (SongModel) o1);
                    }

                    public int compareSongs(SongModel o1, SongModel o2) {
                        if (o1.createTime == o2.createTime) {
                            return 0;
                        }
                        return o1.createTime < o2.createTime ? 1 : -1;
                    }
                });
            } catch (Exception e) {
            }
        }
    }

}
