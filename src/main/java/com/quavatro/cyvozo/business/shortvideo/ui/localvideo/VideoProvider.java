/*
 * Reads every row of the device's external video media store from the last row back to the first.
 * It keeps rows whose MIME type ends in mp4, 3gp, mov or flv and that
 * VideoThumbnails.parseLocalVideo turns into a LocalVideo. Each kept video gets the row's
 * metadata, is wrapped in a GalleryMediaItem and is flagged when its duration falls outside the
 * requested range. Every item is added to the returned list and also pushed to the optional
 * callback as soon as it is found. cancel() sets a flag checked before each row, so another thread
 * can stop a running query; nothing here clears it, so later queries on the same instance stop
 * before their first row.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.localvideo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.io.BooleanPreference;
import com.quavatro.cyvozo.business.shortvideo.entity.LocalVideo;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoThumbnails;
import com.quavatro.cyvozo.common.widget.gallery.GalleryMediaItem;

import java.util.ArrayList;
import java.util.List;

public class VideoProvider {

    private static final String TAG = VideoProvider.class.getSimpleName();

    /**
     * Volatile so that a cancel() from another thread is seen by the loop in queryVideos.
     */
    private volatile boolean cancelled = false;

    private Context context;

    private OnLocalMediaCallback listener;

    public VideoProvider(Context context) {
        this.context = context;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * The default range is 3000 to 60000 ms, that is 3 s to 60 s, both ends inclusive.
     */
    public List<GalleryMediaItem> queryDefaultVideos() {
        return queryVideos(3000L, 60000L);
    }

    /**
     * Returns null when there is no context or the resolver returns no cursor; otherwise it
     * returns a list, possibly empty. An exception part way through is printed and the items
     * gathered so far are still returned.
     */
    public List<GalleryMediaItem> queryVideos(long minMSec, long maxMSec) {
        if (context == null) {
            return null;
        }
        List<GalleryMediaItem> result = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                return result;

            }
            if (result == null) {
                result = new ArrayList<GalleryMediaItem>();
            }
            // valid is true only for the first pass, so the last row is read without moving. Each
            // later pass steps back with moveToPrevious until it returns false. An empty cursor
            // fails both calls and the loop never runs.
            boolean valid = cursor.moveToLast();
            while (valid || cursor.moveToPrevious()) {
                if (cancelled) {
                    break;
                }
                // Cleared so that the next pass moves the cursor instead of rereading the same
                // row.
                valid = false;
                LocalVideo video = null;

                int uid = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));

                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                String date = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                //过滤mp4，3gp，mov和flv格式的视频，其他格式不能支持
                if (!TextUtils.isEmpty(mimeType) && (mimeType.endsWith("mp4") || mimeType.endsWith("3gp")
                        || mimeType.endsWith("mov") || mimeType.endsWith("flv"))) {
                    // The parser may return null for a path it cannot handle, and such rows are
                    // skipped just below.
                    video = VideoThumbnails.parseLocalVideo(path);
                } else {
                    continue;
                }

                if (video == null) {
                    continue;
                }
                video.setDate(date);
                video.setAlbum(album);
                video.setArtist(artist);
                video.setDisplayName(displayName);
                video.setSize(size);
                video.setMimeType(mimeType);
                video.setTitle(title);
                GalleryMediaItem gi = new GalleryMediaItem(2);
                gi.localVideo = video;
                // The check uses the parsed video's duration, and both bounds are inclusive. With
                // the defaults, 2500 ms is flagged true, while 30000 ms and 60000 ms are flagged
                // false.
                gi.durationLimit = !isDurationInRange(video.getDuration(), minMSec, maxMSec);
                gi.date = date;
                result.add(gi);

                // Runs on the thread that called queryVideos, after the item is already in the
                // result list.
                if (listener != null) {
                    listener.onMediaFound(gi);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Runs on every exit, including a cancel break or an exception, so the cursor is
            // always released.
            BooleanPreference.closeQuietly(cursor);
        }
        return result;
    }

    private boolean isDurationInRange(long duration, long minMSec, long maxMSec) {
        return duration <= maxMSec && duration >= minMSec;
    }

    /**
     * Returns this so the setter can be chained onto the constructor.
     */
    public VideoProvider setOnLocalMediaCallback(OnLocalMediaCallback listener) {
        this.listener = listener;
        return this;
    }

    public interface OnLocalMediaCallback {
        void onMediaFound(GalleryMediaItem gi);
    }


}
