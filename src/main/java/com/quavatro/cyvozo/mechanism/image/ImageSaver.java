/*
 * Writes bitmaps to files and registers saved pictures with the device gallery. save checks that
 * the bitmap has pixels, replaces any existing file (creating parent directories as needed),
 * compresses at quality 100 and can recycle the bitmap afterwards. getCameraDir and getSaveDir
 * pick the camera folder on external storage and create it when missing. addImageToGallery and
 * notifyGallery insert a MediaStore row, taking the orientation column from getExifRotation, then
 * broadcast a media scan for the same path. Errors are printed or swallowed and reported as false,
 * null or 0.
 */
package com.quavatro.cyvozo.mechanism.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageSaver {

    public static boolean save(Bitmap bmp, String path, Bitmap.CompressFormat format, boolean autoRecycle) {
        // A null, empty or whitespace-only path becomes a null File, which createFileSafely
        // rejects, so the call returns false.
        return save(bmp, toFileOrNull(path), format, autoRecycle);
    }

    public static boolean save(Bitmap bmp, File file, Bitmap.CompressFormat format, boolean autoRecycle) {
        // Nothing is written when the bitmap is null or has a zero side, or when the target file
        // can't be recreated.
        if (isBitmapInvalid(bmp) || !createFileSafely(file)) return false;
        boolean suc = false;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 is passed to compress; lossless formats such as PNG ignore it.
            suc = bmp.compress(format, 100, out);
            // The bitmap is recycled only after compress has run, whether compress succeeded or
            // not. Callers passing true must not use bmp afterwards.
            if (autoRecycle && !bmp.isRecycled()) {
                bmp.recycle();
            }
            // The finally block closes out, which flushes the buffer to the file, before the
            // caller receives this value.
            return suc;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return suc;
    }

    private static File toFileOrNull(String path) {
        return isBlank(path) ? null : new File(path);
    }

    // null or whitespace-only strings count as blank
    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        int len = s.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isBitmapInvalid(Bitmap bmp) {
        return bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0;
    }

    private static boolean createFileSafely(File file) {
        boolean exists = false;
        if (file != null) {
            // An existing file is deleted first so that createNewFile can succeed. If deletion
            // fails, or the file has no parent directory that exists or can be made, nothing is
            // created and the result is false.
            if ((!file.exists() || file.delete()) && ensureDirectory(file.getParentFile())) {
                try {
                    // createNewFile returns false if the file appeared in the meantime, and that
                    // also counts as failure.
                    exists = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return exists;
    }

    private static boolean ensureDirectory(File dstParent) {
        boolean flag = dstParent != null;
        // An existing path that is a regular file rather than a directory fails. A missing path is
        // created together with all its ancestors.
        if (flag) flag = dstParent.exists() ? dstParent.isDirectory() : dstParent.mkdirs();
        return flag;
    }

    public static String getCameraDir() {
        String path;
        File storageDir = Environment.getExternalStorageDirectory();
        // Returns null when external storage is missing or not mounted, so callers must check for
        // null before building file paths.
        if (storageDir == null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = null;
        } else {
            path = storageDir.getAbsolutePath();
            path += "/DCIM/Camera";
            final String meizu = "meizu";
            String manufacturer = Build.MANUFACTURER;
            // When Build.MANUFACTURER contains the marker in the constant (compared in lower
            // case), a Camera folder at the storage root is used instead, but only if it already
            // exists.
            if (manufacturer != null && manufacturer.toLowerCase().contains(meizu)) {
                String tmp = storageDir.getAbsolutePath() + "/Camera";
                if (new File(tmp).exists()) {
                    path = tmp;
                }
            }
            File picdir = new File(path);
            // If the folder can't be created, the result is null rather than a path to a missing
            // folder.
            if (!picdir.exists())
                if (!picdir.mkdirs()) {
                    path = null;
                }
        }
        return path;
    }

    public static void addImageToGallery(final Context context, final String path) {
        if (!TextUtils.isEmpty(path) && fileExists(path)) {
            // The MediaStore insert runs first and the scan broadcast second. Either step can
            // quietly do nothing, and failures are not reported.
            insertImageToMediaStore(context, path);
            sendMediaScanBroadcast(context, path);
        }
    }

    public static Uri insertImageToMediaStore(Context context, String picPath) {
        Uri uri = null;
        ContentResolver cr;
        File file = new File(picPath) ;
        // Returns null for a missing file before touching the content resolver.
        if(!file.exists()) return null;
        cr = context.getContentResolver();
        int degree = getExifRotation(picPath);
        long ct = System.currentTimeMillis();
        long fs = file.length();
        String fn = file.getName();

        ContentValues values = new ContentValues(7);
        // DATE_TAKEN is stored in milliseconds, while DATE_MODIFIED and DATE_ADDED take seconds,
        // hence the division: 12345 ms becomes 12.
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, ct);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, ct / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, ct / 1000);
        values.put(MediaStore.Images.ImageColumns.DATA, picPath);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fn);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, degree);
        values.put(MediaStore.Images.ImageColumns.SIZE, fs);
        if (cr != null) {
            try {
                // Any Throwable from the insert is swallowed, and the method returns null.
                uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Throwable e) {
            }
        }
        return uri;
    }

    public static void sendMediaScanBroadcast(final Context context, final String filePath) {
        File saveFile = new File(filePath);
        if (null != saveFile && saveFile.exists()) {
            Uri contentUri = Uri.fromFile(saveFile);

            File externalDir = Environment.getExternalStorageDirectory();
            if (null != externalDir) {
                String dirPath = externalDir.getPath();
                if (null != dirPath) {
                    // The scan request is sent only for paths that begin with the external storage
                    // directory's path string, and only when context is non-null. Other paths are
                    // silently skipped.
                    if (filePath.startsWith(dirPath) && null != context) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                        context.sendBroadcast(mediaScanIntent);
                    }
                }
            }
        }
    }

    public static boolean fileExists(String path) {
        File file = toFileOrNull(path);
        return file != null && file.exists();
    }

    public static int getExifRotation(String img) {
        int degree = 0;
        // EXIF is read only for file names ending with one of the listed extensions, compared in
        // lower case; any other path reports 0 degrees.
        if (img != null && (img.toLowerCase().endsWith(".jpg") || img.toLowerCase().endsWith(".img") || img.toLowerCase().endsWith(".ing") || img.toLowerCase().endsWith(".dat"))) {
            try {
                ExifInterface exif = new ExifInterface(img);
                String rotationAmount = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (rotationAmount != null && rotationAmount.length() > 0) {
                    int rotationParam = Integer.parseInt(rotationAmount);
                    // Only the four plain rotation codes map to degrees. Mirrored orientations,
                    // unknown codes and a tag that doesn't parse as an integer all give 0.
                    switch (rotationParam) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            degree = 0;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;
                        default:
                            degree = 0;
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
        return degree;
    }

    /**
     * Where saved pictures go: the camera directory (null when storage is not there).
     */
    public static String getSaveDir() {
        return getCameraDir();
    }

    /**
     * Lets the gallery show the picture saved at path.
     */
    public static void notifyGallery(Context context, String path) {
        addImageToGallery(context, path);
    }
}
