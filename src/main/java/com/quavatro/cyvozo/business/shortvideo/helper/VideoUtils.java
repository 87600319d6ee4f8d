/*
 * Groups assorted video-screen helpers under a deprecated class: duration formatting, a reflective
 * status-bar height lookup, avatar display, copying a video into the camera folder, and recoloring
 * a HorizontalScrollView's edge glow. For the gallery path, copyVideoToGallery takes the folder
 * from getVideoSaveDir and copies with FileUtils2. insertVideoIntoMediaStore then inserts a row
 * built by buildVideoContentValues and sends a scan broadcast.
 */
package com.quavatro.cyvozo.business.shortvideo.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EdgeEffect;
import android.widget.HorizontalScrollView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.common.helper.FileUtils2;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

@Deprecated
public class VideoUtils
{
	public static String formatDuration(long duration)
	{
		String ret = "";
		// Input is milliseconds. For example, 3725000 gives hour 1, minute 2 and second 5, shown
		// as "1:02:05", while 65000 gives "1:05", with no hour part and an unpadded minute.
		long second = (duration / 1000) % 60;
		long minute = (duration / 1000 / 60) % 60;
		// Hours are not wrapped, so 90000000 ms shows as "25:00:00".
		long hour = (duration / 1000 / 60) / 60;

		DecimalFormat df = new DecimalFormat("00");
		if (hour > 0)
		{
			ret = hour + ":" + df.format(minute) + ":" + (df.format(second));
		}
		else
		{
			ret = minute + ":" + (df.format(second));
		}
		return ret;
	}

	public static int getStatusBarHeight(Context context)
	{
		int statusHeight = 0;
		if (statusHeight == 0)
		{
			try
			{
				// Reads the resource id from the platform's internal R$dimen class by reflection
				// and converts it to pixels for this context; on the caught exceptions the result
				// stays 0.
				Class<?> clazz = Class.forName("com.android.internal.R$dimen");
				Object o = clazz.newInstance();
				Field field = clazz.getField("status_bar_height");
				int temp = Integer.parseInt(field.get(o).toString());
				// Exceptions other than the four caught below, such as a failed resource lookup,
				// reach the caller.
				statusHeight = context.getResources().getDimensionPixelSize(temp);
			}
			catch (ClassNotFoundException e)
			{
				ThrowableExtension.printStackTrace(e);
			}
			catch (IllegalAccessException e)
			{
				ThrowableExtension.printStackTrace(e);
			}
			catch (InstantiationException e)
			{
				ThrowableExtension.printStackTrace(e);
			}
			catch (NoSuchFieldException e)
			{
				ThrowableExtension.printStackTrace(e);
			}
		}
		return statusHeight;
	}

	public static void showPortraitImage(String url, SimpleDraweeView img_gift_icon, int defaultImg)
	{
		if (TextUtils.isEmpty(url))
		{
			img_gift_icon.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + defaultImg));
		}
		else
		{
			// Requests a 100 by 100 sized variant of the URL from ImageUrlBuilder.
			String optimize = ImageUrlBuilder.buildSizedUrl(url, 100, 100);
			ImageLoader.displayImage(img_gift_icon, optimize, ImageRequest.CacheChoice.SMALL);
		}
	}

	public static void copyVideoToGallery(String filePath, String localTempVideoPath)
	{
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(localTempVideoPath))
		{
			return;
		}

		// filePath is appended straight after the save folder, which ends with "/" in the default
		// branch, so it acts as the file name there.
		StringBuffer stringBuffer = new StringBuffer(getVideoSaveDir());
		stringBuffer.append(filePath);
		FileUtils2.copyFile(localTempVideoPath, stringBuffer.toString());

		insertVideoIntoMediaStore(new File(stringBuffer.toString()));
	}

	private static void insertVideoIntoMediaStore(File sourceFile)
	{
		// Register the video with the media store and ask the scanner to pick it up.
		ContentResolver resolver = AppContextUtils.getContext().getContentResolver();
		// A single timestamp feeds all three date columns.
		ContentValues values = buildVideoContentValues(sourceFile, System.currentTimeMillis());
		Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(uri);
		AppContextUtils.getContext().sendBroadcast(intent);
	}

	public static String getVideoSaveDir()
	{
		StringBuffer saveFilePathBuffer = new StringBuffer(Environment.getExternalStorageDirectory().getPath());
		// An exact, case-sensitive brand match takes the folder from the camera_path_str string
		// resource; every other device uses /DCIM/Camera/ under external storage.
		if (Build.BRAND.equals("vivo"))
		{
			saveFilePathBuffer.append(AppContextUtils.getString(R.string.camera_path_str));
		}
		else
		{
			saveFilePathBuffer.append("/DCIM/Camera/");
		}
		return saveFilePathBuffer.toString();
	}

	private static ContentValues buildVideoContentValues(File sourceFile, long timestamp)
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, sourceFile.getName());
		values.put(MediaStore.Video.Media.DISPLAY_NAME, sourceFile.getName());
		// The MIME type is fixed regardless of the file's extension.
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/3gp");
		values.put(MediaStore.Video.Media.DATE_TAKEN, Long.valueOf(timestamp));
		values.put(MediaStore.Video.Media.DATE_MODIFIED, Long.valueOf(timestamp));
		values.put(MediaStore.Video.VideoColumns.DATE_ADDED, Long.valueOf(timestamp));
		values.put(MediaStore.Video.VideoColumns.DATA, sourceFile.getAbsolutePath());
		// File.length gives 0 for a missing file, so the row is still inserted, with size 0.
		values.put(MediaStore.Video.VideoColumns.SIZE, sourceFile.length());
		return values;
	}

	/**
	 * 此方法适用于android5.0
	 */
	public static void setEdgeGlowColor(HorizontalScrollView scrollView, Context context, int color)
	{
		// Below API 21 nothing is changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			try
			{
				Field fLeft = HorizontalScrollView.class.getDeclaredField("mEdgeGlowLeft");
				Field fRight = HorizontalScrollView.class.getDeclaredField("mEdgeGlowRight");
				fLeft.setAccessible(true);
				fRight.setAccessible(true);
				// One EdgeEffect instance is assigned to both the left and right fields.
				EdgeEffect edgeGlow = new EdgeEffect(context);
				edgeGlow.setColor(color);
				fLeft.set(scrollView, edgeGlow);
				fRight.set(scrollView, edgeGlow);
			}
			catch (NoSuchFieldException e)
			{
				// If a platform version lacks these private fields, the glow keeps its default and
				// the error is only printed.
				ThrowableExtension.printStackTrace(e);
			}
			catch (IllegalAccessException e)
			{
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
}
