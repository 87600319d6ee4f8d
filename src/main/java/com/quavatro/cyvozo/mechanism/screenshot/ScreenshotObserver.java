/*
 * Reacts to media change notifications for one content URI by reading the newest image row. When
 * that file path contains a screenshot keyword and differs from the last path seen, it stamps a
 * logo onto the image file in place and passes the path to the listener. The constructor seeds
 * lastPath in the background with the current newest image, so an image already present is not
 * reported. If the file can't be decoded yet, a DelayedTaskRunner callback retries the decode
 * until it succeeds or too many attempts fail. That callback shares lastPath, timer and retryCount
 * with the notification path.
 */
package com.quavatro.cyvozo.mechanism.screenshot;

import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import bolts.Task;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Callable;

class ScreenshotObserver extends ContentObserver {
    /**
     * Only the DATA column, the image's file path, is read from the cursor.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    };
    /**
     * Matched as substrings of the lower-cased full path, so a folder such as
     * .../Pictures/Screenshots/ makes every file in it count.
     */
    private static final String[] SCREENSHOT_KEYWORDS = new String[]{
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };
    private final Uri contentUri;
    private final ScreenshotListener listener;
    private final boolean debugMode;
    /**
     * Written by the background seeding task and read on the handler thread, hence volatile.
     */
    private volatile String lastPath;
    private DelayedTaskRunner timer;
    /**
     * Counts failed decodes in the current retry run; it is reset to 0 when the run succeeds or
     * gives up.
     */
    private int retryCount = 0;

    public ScreenshotObserver(@NonNull Uri contentUri, @NonNull Handler handler, @NonNull final ScreenshotListener listener) {
        super(handler);
        this.contentUri = contentUri;
        this.listener = listener;
        loadInitialPath();
        this.debugMode = ScreenshotConfig.isEnabled();
    }

    private void loadInitialPath() {
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                return loadPath();
            }

            public String loadPath() {
                // Until this finishes, lastPath may still be null, so a notification that arrives
                // first is handled as a new path.
                ScreenshotObserver.this.lastPath = ScreenshotObserver.this.queryLatestPath();
                return null;
            }
        });
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        this.queryLatestImage(contentUri);
    }

    private void queryLatestImage(Uri contentUri) {
        Cursor cursor = null;
        try {
            // The sort string ends in limit 1, so only the newest row by date_added comes back.
            cursor = AppContextUtils.getContentResolver().query(contentUri, PROJECTION, null, null, "date_added desc limit 1");
            if (cursor == null) return;
            if (!cursor.moveToFirst()) return;
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String data = cursor.getString(dataIndex);
            handleImagePath(data);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void handleImagePath(String data) {
        if (!TextUtils.isEmpty(data)) {
            if (containsScreenshotKeyword(data)) {
                if (!data.equals(lastPath)) {
                    // Set before decoding, so repeated notifications for the same file, whether
                    // during retries or after it is rewritten, are skipped.
                    lastPath = data;
                    File file = new File(data);
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap == null) {
                        //不能立即获得bitmap的要用到timer
                        if (timer == null) {
                            timer = new DelayedTaskRunner();
                        }
                        // The callback decodes lastPath as it stands at each run, not data. If a
                        // newer screenshot replaces lastPath in the meantime, the retries work on
                        // the newer file.
                        timer.schedule(new DelayedRunnable() {
                            public void run() {
                                // Each failure adds 1, so after 11 failed decodes the count is 11
                                // and the next run cancels the timer without reporting.
                                if (ScreenshotObserver.this.retryCount > 10) {
                                    if (ScreenshotObserver.this.timer != null) {
                                        ScreenshotObserver.this.timer.cancel();
                                        ScreenshotObserver.this.timer = null;
                                    }
                                    ScreenshotObserver.this.retryCount = 0;
                                } else {
                                    Bitmap b = BitmapFactory.decodeFile(lastPath);
                                    if (b != null) {
                                        if (!debugMode) {
                                            // The decoded bitmap is passed in so saveWatermarked
                                            // need not read the file again; saveWatermarked
                                            // recycles it after drawing when the logo loads.
                                            ScreenshotObserver.this.saveWatermarked(b, ScreenshotObserver.this.lastPath);
                                        }
                                        if (listener != null) {
                                            listener.onScreenshot(ScreenshotObserver.this.lastPath);
                                        }
                                        if (ScreenshotObserver.this.timer != null) {
                                            ScreenshotObserver.this.timer.cancel();
                                            ScreenshotObserver.this.timer = null;
                                        }
                                        ScreenshotObserver.this.retryCount = 0;
                                    } else {
                                        ScreenshotObserver.this.retryCount = ScreenshotObserver.this.retryCount + 1;
                                    }
                                }
                            }
                        }, 0, 1000);
                    } else {
                        if (!debugMode) {
                            // Passes null, so saveWatermarked decodes the file itself through a
                            // FileInputStream.
                            saveWatermarked(null, ScreenshotObserver.this.lastPath);
                        }
                        if (listener != null) {
                            listener.onScreenshot(ScreenshotObserver.this.lastPath);
                        }
                    }
                }
                // Runs for every keyword path, whether equal or not, so lastPath always holds the
                // newest screenshot path seen.
                lastPath = data;
            }
        }
    }

    private boolean containsScreenshotKeyword(String data) {
        boolean ret = false;
        //转换成小写字母
        String lData = data.toLowerCase();
        for (String s : SCREENSHOT_KEYWORDS) {
            if (lData.contains(s)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns "" when the cursor is null or empty or the query throws; a null DATA value comes
     * back as null.
     */
    private String queryLatestPath() {
        Cursor cursor = null;
        try {
            cursor = AppContextUtils.getContentResolver().query(contentUri, PROJECTION, null, null, "date_added desc limit 1");
            if (cursor == null) return "";
            if (!cursor.moveToFirst()) return "";
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(dataIndex);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return "";
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Called through ScreenshotMonitor.cancelTimers. retryCount is left as it is, so the next
     * retry run starts from the old count.
     */
    public void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Overwrites filepath with a copy of the image that carries the room_label drawable near its
     * bottom-right corner. Nothing is written when the path is empty, the file is missing or
     * unreadable, or the logo fails to load.
     */
    private void saveWatermarked(Bitmap bitmap, String filepath) {
        if (!StringUtils.isEmpty(filepath)) {
            if (bitmap == null) {
                File file = new File(filepath);
                if (file.exists()) {
                    FileInputStream fs = null;
                    try {
                        fs = new FileInputStream(file);
                        bitmap = BitmapFactory.decodeStream(fs);
                    } catch (FileNotFoundException e2) {
                        ThrowableExtension.printStackTrace(e2);
                    } finally {
                        if (fs != null) {
                            try {
                                fs.close();
                            } catch (IOException e22) {
                                ThrowableExtension.printStackTrace(e22);
                            }
                        }
                    }
                }
            }
            if (bitmap != null) {
                Bitmap logo = BitmapUtils.decodeResource(AppContextUtils.getAppContext(), R.drawable.room_label);
                if (logo != null) {
                    // RGB_565 has no alpha channel, so transparent areas of the source come out
                    // opaque in the saved file.
                    Bitmap logomap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(logomap);
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                    // The logo sits 10dp in from the right and 50dp up from the bottom. For a
                    // 1080x1920 image, a 200x60 logo and dpToPx giving 30 and 150, x = 1080-200-30
                    // = 850 and y = 1920-60-150 = 1710.
                    int x = (logomap.getWidth() - logo.getWidth()) - DensityUtils.dpToPx(AppContextUtils.getAppContext(), 10.0f);
                    int y = (logomap.getHeight() - logo.getHeight()) - DensityUtils.dpToPx(AppContextUtils.getAppContext(), 50.0f);
                    canvas.drawBitmap(logo, (float) x, (float) y, null);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    canvas.restore();
                    // Writes back to the same path, replacing the original screenshot file.
                    BitmapUtils.saveBitmap(new File(filepath), logomap, false);
                    bitmap.recycle();
                    logomap.recycle();
                    logo.recycle();
                }
            }
        }
    }
}
