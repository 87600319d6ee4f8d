/*
 * Builds photo albums from the device's JPEG and PNG images. scan calls onStart, then runs
 * ScanTask on the Io executor, which queries MediaStore newest-modified first, groups rows by
 * bucket into albums while also adding every row to an all-photos album, and posts the result to
 * onScanFinished on the main thread. Any exception instead posts an empty list, and the cursor is
 * passed to CloseUtils.close in a finally block.
 */
package com.quavatro.cyvozo.mechanism.localimage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.io.CloseUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoAlbum;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageScanner {

	private Context context;
	/**
	 * Bound to the main Looper so callbacks land on the UI thread whatever thread runs the scan.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageScanner(Context context) {
		this.context = context;
	}

	/**
	 * onStart runs synchronously on the caller's thread, before the background query starts.
	 */
	public void scan(ScanCallback callback) {
		callback.onStart();
		RxExecutors.Io.execute(new ScanTask(callback));
	}

	class ScanTask implements Runnable {
		private ScanCallback callback = null;
		private ArrayList<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
		/**
		 * Created per task, so each scan starts from an empty all-photos album.
		 */
		PhotoAlbum allPhotosAlbum = new PhotoAlbum(AppContexts.getString(R.string.userhome_allphotos));
		ScanTask(ScanCallback callBack) {
			this.callback = callBack;
		}

		public void run() {
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			ContentResolver mContentResolver = context.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");

				HashMap<String, PhotoAlbum> photoAlbumMap = new HashMap<String, PhotoAlbum>();
				// If the query returns null, this throws. The catch below logs it, and
				// onScanFinished receives an empty list.
				while (cursor.moveToNext()) {

					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					String dirId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
					String dirName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

					// The first row seen for a bucket creates its album and sets its cover;
					// because rows arrive newest first, the cover is that bucket's most recently
					// modified image.
					if (!photoAlbumMap.containsKey(dirId)) {
						PhotoAlbum photoAlbum = new PhotoAlbum();
						photoAlbum.name = dirName;
						photoAlbum.imageCount ++;
						photoAlbum.coverPath = path;
						// Integer.parseInt throws NumberFormatException if _ID is not an int,
						// which sends the whole scan to the empty-list path.
						PhotoItem info = new PhotoItem(Integer.parseInt(id), path);
						photoAlbum.images.add(info);
						allPhotosAlbum.images.add(info);
						allPhotosAlbum.imageCount ++;
						photoAlbumMap.put(dirId, photoAlbum);
					} else {
						PhotoAlbum photoAlbum = photoAlbumMap.get(dirId);
						photoAlbum.imageCount ++;
						PhotoItem info = new PhotoItem(Integer.parseInt(id), path);
						photoAlbum.images.add(info);
						allPhotosAlbum.images.add(info);
						allPhotosAlbum.imageCount ++;
					}
				}

				// HashMap iteration order is unspecified, so the bucket albums appear in no
				// particular order.
				for (String dirId : photoAlbumMap.keySet()) {
					albums.add(photoAlbumMap.get(dirId));
				}
				// The all-photos album is inserted first only when at least one bucket exists,
				// with the first image of whichever album iterates first as its cover; with no
				// images the callback gets an empty list.
				if(!CollectionUtils.isEmpty(albums)) {
					allPhotosAlbum.coverPath = albums.get(0).images.get(0).path;
					albums.add(0,allPhotosAlbum);
				}

				mainHandler.post(new Runnable() {

					public void run() {
						callback.onScanFinished(albums);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				mainHandler.post(new Runnable() {

					public void run() {
						callback.onScanFinished(new ArrayList<PhotoAlbum>());
					}
				});
			} finally {
				CloseUtils.close(cursor);
			}
		}
	}

	public static interface ScanCallback {
		public void onStart();

		public void onScanFinished(ArrayList<PhotoAlbum> albums);
	}
}
