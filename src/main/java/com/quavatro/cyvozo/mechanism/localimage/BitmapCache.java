/*
 * Keeps thumbnails for ImageLoader in an LruCache of at most 20 entries whose values are weak
 * references, so a bitmap the garbage collector reclaims just reads back as a miss.
 */
package com.quavatro.cyvozo.mechanism.localimage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.quavatro.cyvozo.common.text.TextUtil;

import java.lang.ref.WeakReference;

/**
 * 图像缓存，记录本地图片Cursor中每张图片缩略图的bitmap（Thumbnail）。
 * 格式：
 * 		key	-- 本地图片Cursor中每张图片在列MediaStore.Images.ImageColumns.DATA上的唯一URI。（类似：xxx/image3.jpg）
 * 		value	-- 每张图片通过缩微后的Bitmap。
 * @see ImageLoader
 */
public class BitmapCache {
	/**
	 * Default LruCache sizing counts each entry as one, so 20 is an entry count, not bytes.
	 */
	private LruCache<String, WeakReference<Bitmap>> cache = new LruCache<String, WeakReference<Bitmap>>(20);

	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		if (cache != null && !TextUtil.isBlank(key)) {
			WeakReference<Bitmap> bitmapRef = cache.get(key);
			if (bitmapRef != null) {
				bitmap = bitmapRef.get();
			}
		}
		return bitmap;
	}

	public void putBitmap(String key, Bitmap bitmap) {
		if (bitmap != null) {
			cache.put(key, new WeakReference<Bitmap>(bitmap));
		}
	}

	public void clear() {
		if(cache != null){
			cache.evictAll();
		}
	}
}
