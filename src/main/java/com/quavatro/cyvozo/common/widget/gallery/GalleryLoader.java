/*
 * Queries the device's external MediaStore images for JPEG and PNG files, newest modified first,
 * and turns each row into a type-1 GalleryMediaItem. Each item holds the file path, the numeric id
 * and the date added. Rows whose file gives no positive width and height from ImageUtils are
 * dropped. Each kept item is also pushed to the optional callback as soon as it is built. cancel()
 * may come from another thread to stop the loop early, and loadImages then returns whatever it has
 * gathered so far.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.io.CloseUtils;
import com.quavatro.cyvozo.business.imchat.ui.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryLoader {
    private Context context;

    /**
     * Volatile so that a cancel() from another thread is seen by the loading loop.
     */
    private volatile boolean cancelled;

    private OnImageLoadedListener callback;

    public interface OnImageLoadedListener {
        public void onImageLoaded(GalleryMediaItem item);
    }

    public GalleryLoader() {
        context = AppContexts.getAppContext();
        cancelled = false;
    }

    public List<GalleryMediaItem> loadImages() {
        List<GalleryMediaItem> outList = new ArrayList<GalleryMediaItem>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();

        Cursor mCursor = null;

        try {
            mCursor = mContentResolver.query(mImageUri, null,
                    MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[] { "image/jpeg", "image/png" },
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // Cancellation is checked before each row, so at most the row already in progress
            // finishes after cancel().
            while (mCursor.moveToNext()) {
                if (cancelled) {
                    break;
                }
                // 获取图片的路径
                String path = mCursor.getString(mCursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                // 获取图片的id
                String thumbnailId = mCursor.getString(mCursor
                        .getColumnIndex(MediaStore.Images.Media._ID));
                int colunmIndex = mCursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                String date = mCursor.getString(colunmIndex);
                
                GalleryMediaItem item = new GalleryMediaItem(1);
                item.date = date;
                item.picUrl = path;
                // The _ID column is read as text and parsed back to an int for the item.
                item.thumbnailId = Integer.parseInt(thumbnailId);
                int[] size = ImageUtils.getWidthHeight(path);
                // Files whose size cannot be read, for example a missing or corrupt file, fail
                // this check and are neither listed nor reported to the callback.
                if (size[0] > 0 && size[1] > 0) {
                    outList.add(item);
                    if (callback != null) {
                        callback.onImageLoaded(item);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the loop but keeps the items collected so far; the cursor is still
            // closed in finally.
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(mCursor);
        }
        return outList;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns this so that the callback can be set in the same expression as construction.
     */
    public GalleryLoader setCallback(OnImageLoadedListener callBack) {
        this.callback = callBack;
        return this;
    }
}
