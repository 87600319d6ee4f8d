/*
 * Produces and shows cover images for local videos and reads basic video metadata.
 * displayVideoFirstFrame shows an existing cover file right away. Otherwise, on an IO thread it
 * writes one, first via VideoManager and then from a ThumbnailUtils frame, and shows it on the
 * main thread. extractVideoThumbnail is that second step, and parseLocalVideo builds a LocalVideo
 * from MediaMetadataRetriever fields.
 */
package com.quavatro.cyvozo.business.shortvideo.helper;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.LocalVideo;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.localimage.LocalImageLoader;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.meelivevideo.VideoManager;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoThumbnails
{
	private static final String TAG = VideoThumbnails.class.getSimpleName();

	public static Subscription displayVideoFirstFrame(final SimpleDraweeView view, final int width, final int height, final VideoManager videoManager, final LocalVideo localVideo)
	{
		// Stays null unless background work is started; the caller must keep a non-null result to
		// unsubscribe when the view goes away.
		Subscription subscription = null;
		if (view == null || localVideo == null)
		{
			return subscription;
		}

		if (TextUtils.isEmpty(localVideo.coverPath))
		{
			// Writes a default cover location back into the caller's LocalVideo, so "/x/v.mp4"
			// gets "/x/v.mp4_.jpg".
			localVideo.coverPath = localVideo.getPath() + "_.jpg";
		}
		File f = new File(localVideo.coverPath);
		if (f.exists())
		{
			String url = "" + f.getAbsolutePath();
			ImageLoader.displaySizedImage(view, url, width, height, ImageRequest.CacheChoice.SMALL);
		}
		else if (localVideo.getPath() != null)
		{
			subscription = Observable.just(localVideo)
					.observeOn(Schedulers.io())
					.map(localVideo1 -> {
						// A VideoManager is created only when the caller passes none.
						VideoManager videoMngr = videoManager == null ? new VideoManager(AppContextUtils.getAppContext()) : videoManager;
						// Returns whether the first frame was written to the cover file. On true
						// the next step emits null; on false it extracts a thumbnail bitmap
						// instead.
						return videoMngr.obtainVideoFirstFrame(localVideo1.getPath(), f.getAbsolutePath());
					})
					.map(ok -> ok ? null : VideoThumbnails.extractVideoThumbnail(localVideo.getPath(), width, height, MediaStore.Video.Thumbnails.MINI_KIND))
					.doOnNext(bitmap -> {
						// Only a fallback thumbnail needs saving; null here means VideoManager
						// already wrote the file, or extraction produced nothing.
						if (bitmap != null)
						{
							BitmapUtils.saveToFile(f, bitmap);
						}
					})
					.filter(bitmap -> f.exists())
					.observeOn(AndroidSchedulers.mainThread())
					.doOnNext(bitmap -> {
						// Reached only when the cover file now exists, since the filter drops the
						// event otherwise; the cover is then shown through both loaders.
						final String url = "" + f.getAbsolutePath();
						ImageLoader.displaySizedImage(view, url, width, height, ImageRequest.CacheChoice.SMALL);
						LocalImageLoader.getInstance().display(f.getAbsolutePath(), width, height, view);
					})
					.subscribe(new DefaultSubscriber("displayFirstFrame"));
		}
		return subscription;
	}

	public static Bitmap extractVideoThumbnail(String path, int width, int height, int kind)
	{
		// OPTIONS_RECYCLE_INPUT recycles the full-size frame after it is scaled and cropped to
		// width by height.
		return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(path, kind), width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	@TargetApi(17)
	public static LocalVideo parseLocalVideo(String path)
	{
		if (!TextUtils.isEmpty(path))
		{
			if (new File(path).exists())
			{
				android.media.MediaMetadataRetriever mmr = null;
				try
				{
					mmr = new android.media.MediaMetadataRetriever();
					mmr.setDataSource(path);
					// Below API 17 the rotation key is unavailable, so the method falls through
					// and returns null.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						String rotateStr = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
						// Missing metadata makes a parse throw, which lands in the catch and
						// yields null.
						int rotate = Integer.parseInt(rotateStr);
						String heightStr = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
						String widthStr = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
						long height = Long.valueOf(heightStr);
						long width = Long.valueOf(widthStr);
						String duration = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
						long d = Long.parseLong(duration);
						// Duration arrives in milliseconds and is narrowed to int.
						LocalVideo video = new LocalVideo(path, width, height, rotate, (int) d);
						return video;
					}
				}
				catch (Exception e)
				{
					ThrowableExtension.printStackTrace(e);
				}
				finally
				{
					if (mmr != null)
					{
						try
						{
							// Release errors are printed rather than thrown, so they cannot
							// replace the returned value.
							mmr.release();
						}
						catch (IOException | RuntimeException ex)
						{
							ThrowableExtension.printStackTrace(ex);
						}
					}
				}
			}
		}
		return null;
	}
}
