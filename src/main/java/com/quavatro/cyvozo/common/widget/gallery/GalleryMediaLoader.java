/*
 * Queries MediaStore for JPEG and PNG images, newest modified first, and turns each row whose file
 * still exists into a GalleryMediaItem. loadMediaItems returns the full list and, if an
 * OnMediaItemListener was set, also reports each item as it is found. cancel sets a flag that the
 * loop checks before each row, so a caller can stop the scan early and get back the items
 * collected so far.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.io.BooleanPreference;
import com.quavatro.cyvozo.business.imchat.ui.utils.FileUtils2;

import java.util.ArrayList;
import java.util.List;

public class GalleryMediaLoader {
    private Context context = ResourceUtils.getAppContext();
    private OnMediaItemListener callback;
    private boolean cancelled = false;

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public List<GalleryMediaItem> loadMediaItems() {
        Cursor cursor = null;
        List<GalleryMediaItem> items = new ArrayList<GalleryMediaItem>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();

        try {
            // If the resolver returns a null cursor, moveToNext throws; the catch below then leads
            // to an empty list being returned.
            cursor = mContentResolver.query(mImageUri, null, "mime_type=? or mime_type=?", new String[] { "image/jpeg", "image/png" },
                            MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor.moveToNext()) {
                if (cancelled)
                    break;
                String picUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String pictureId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String date = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                GalleryMediaItem mediaItem = new GalleryMediaItem(GalleryMediaItem.VIDEO_RECORD);
                mediaItem.date = date;
                mediaItem.picUrl = picUrl;
                // A non-numeric id throws NumberFormatException, which ends the whole scan through
                // the catch below while keeping the items added earlier.
                mediaItem.thumbnailId = Integer.parseInt(pictureId);
                // Rows whose file path no longer exists are skipped and are never reported to the
                // callback.
                if (FileUtils2.fileExists(mediaItem.picUrl)) {
                    items.add(mediaItem);
                    if (callback != null)
                        callback.onMediaItemFound(mediaItem);
                }
            }
        } catch (Exception e) {
        	// Any failure is only logged, and the partial list is still returned.
        	ThrowableExtension.printStackTrace(e);
        } finally {
            // Closes the cursor on every exit path, including a cancel or an exception.
            BooleanPreference.closeQuietly(cursor);
        }
        return items;
    }

    public void cancel() {
        cancelled = true;
    }

    public GalleryMediaLoader setOnMediaItemListener(OnMediaItemListener callBack) {
        this.callback = callBack;
        return this;
    }

    /**
     * Call back for media item.
     */
    public interface OnMediaItemListener {
        void onMediaItemFound(GalleryMediaItem item);
    }
}
