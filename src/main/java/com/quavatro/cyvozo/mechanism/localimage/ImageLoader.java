/*
 * Shows local images in ImageViews as scaled thumbnails decoded off the main thread. displayImage
 * notes which path each view wants and answers from the BitmapCache when it can; otherwise a
 * request is queued and one LoaderThread decodes, caches and posts the bitmap back through the
 * Handler. The queue's list is the lock and wait/notify monitor shared by callers and that thread.
 */
package com.quavatro.cyvozo.mechanism.localimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

public class ImageLoader {

	private BitmapCache memoryCache = new BitmapCache();
	/**
	 * Last path each view asked for; the loader checks it to drop results for views since rebound,
	 * and weak keys let discarded views fall out.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static ImageLoader instance;
	/**
	 * Uses the Looper of the thread that first calls getInstance, which must have one; displays
	 * run there.
	 */
	private Handler handler = new Handler();// handler to display images in UI
	// thread

	PhotoQueue queue = new PhotoQueue();
	/**
	 * A Thread can be started only once, hence the NEW-state check in queuePhoto.
	 */
	LoaderThread loaderThread = new LoaderThread();

	private ImageLoader() {
		loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
	}

	public synchronized static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void displayImage(String imgPath, int width, int height,
							 ImageView imageView) {
		// Recorded before the lookup so an older pending request for this view counts as stale
		// when it finishes.
		imageViews.put(imageView, imgPath);
		Bitmap bitmap = memoryCache.getBitmap(imgPath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			queuePhoto(imgPath, width, height, imageView);
		}
	}

	private void queuePhoto(String url, int width, int height, ImageView imageView) {
		try {
			// This ImageView might have been used for other images, so we clear
			// the queue of old tasks before starting.
			queue.removePhotoFor(imageView);
			PhotoToLoad p = new PhotoToLoad(url, width, height, imageView);
			synchronized (queue.photos) {
				queue.photos.offer(p);
				queue.photos.notifyAll();
			}
			// start thread if it's not started yet
			if (loaderThread.getState() == Thread.State.NEW) {
				loaderThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Bitmap decodeSampledBitmap(String imagePath, int width,
											  int height) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// In this mode decodeFile fills only outWidth and outHeight, without pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// Calculate inSampleSize
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 0;
		// The smaller ratio keeps the sample at least target-sized on both axes: a 4000x3000 file
		// for 200x200 gives 20 and 15, so 15. A source smaller than the target gives 0, raised to
		// 1.
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		// extractThumbnail centre-crops to exactly width by height and recycles the intermediate
		// sampled bitmap.
		return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(
				imagePath, options), width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	private Bitmap loadBitmap(String imgPath, int width, int height) {
		Bitmap bitmap = null;
		try {
			// Any failure, including OutOfMemoryError or an ArithmeticException from a zero width
			// or height, yields null, which putBitmap ignores.
			bitmap = decodeSampledBitmap(imgPath, width, height);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	private class PhotoToLoad {
		public String url;
		public ImageView imageView;
		public int width;
		public int height;
		public PhotoToLoad(String url, int width, int height,
						   ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
			this.width = width;
			this.height = height;
		}
	}

	class PhotoQueue {
		private Queue<PhotoToLoad> photos = new LinkedList<PhotoToLoad>();

		/**
		 * Removes the first queued request for this ImageView
		 */
		public void removePhotoFor(ImageView image) {
			synchronized (photos) {
				if (photos.size() == 0) {
					return;
				}
				for (final Iterator<PhotoToLoad> iterator = photos.iterator(); iterator.hasNext(); ) {
					PhotoToLoad photoToLoad = iterator.next();
					// Matched by identity; returning right after the removal keeps the iterator
					// from being used again.
					if (photoToLoad.imageView == image) {
						photos.remove(photoToLoad);
						return;
					}
				}
			}
		}
	}

	class LoaderThread extends Thread {

		public void run() {
			try {
				while (true) {
					// thread waits until there are images to load
					synchronized (queue.photos) {
						if (queue.photos.size() == 0) {
							queue.photos.wait();
						}
					}
					if (queue.photos.size() != 0) {
						PhotoToLoad photoToLoad = null;
						synchronized (queue.photos) {
							if (queue.photos.isEmpty()) {
								photoToLoad = null;
							} else {
								try {
									photoToLoad = queue.photos.poll();
								} catch (Exception e) {
									photoToLoad = null;
									e.printStackTrace();
								}
							}
						}

						if (photoToLoad == null) {
							if (Thread.interrupted()) {
								return;
							}
							continue;
						}
						Bitmap bmp = loadBitmap(photoToLoad.url,
								photoToLoad.width, photoToLoad.height);
						memoryCache.putBitmap(photoToLoad.url, bmp);
						// A stale result stays cached for a later displayImage but is not shown.
						String tag = imageViews.get(photoToLoad.imageView);
						if (tag != null && tag.equals(photoToLoad.url)) {
							BitmapDisplayer bd = new BitmapDisplayer(bmp,
									photoToLoad.imageView);
							handler.post(bd);
						}
					}
					if (Thread.interrupted()) {
						return;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 记录每张图片的Bitmap和ImageView，通过Handler的post(r)来更新每项的图像。
	 */
	private static class BitmapDisplayer implements Runnable {
		private WeakReference<Bitmap> bitmapRef;
		private WeakReference<ImageView> imageViewRef;

		/**
		 * Weak references let a view or bitmap that is gone before the Handler runs be skipped
		 * instead of kept alive.
		 */
		BitmapDisplayer(Bitmap bitmap, ImageView imageView) {
			bitmapRef = new WeakReference<Bitmap>(bitmap);
			imageViewRef = new WeakReference<ImageView>(imageView);
		}

		public void run() {
			if (bitmapRef.get() == null || imageViewRef.get() == null) {
				return;
			}

			imageViewRef.get().setImageBitmap(bitmapRef.get());
		}
	}

	/**
	 * The same as clearMemoryCache: the screen that showed the local pictures is gone.
	 */
	public void clearCache() {
		clearMemoryCache();
	}

	public void clearMemoryCache() {
		memoryCache.clear();
	}

	public void cancelRequests() {
		// Drops only displays already posted; queued requests still decode.
		handler.removeCallbacksAndMessages(null);
	}
}
