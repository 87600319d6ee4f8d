/*
 * Shows a push message as a system notification, either as a plain notification or with a custom
 * two-view layout styled for the detected device family. showNotification picks the path from a
 * server switch and the API level. On the styled path it fetches the message image on a background
 * thread and passes the bitmap, or null, to showStyledNotification. That method picks the big and
 * small layouts through getPhoneType, which reads the system build.prop and the Build fields, and
 * picks text colours by comparing the default notification text colour with black. Both paths hand
 * the finished Notification to PushNotificationHelper.showNotification with the caller's notify
 * id.
 */
package com.quavatro.cyvozo.business.push.handler;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.common.audio.NotificationIcon;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * 用于通知栏布局选择和图标获取
 */
class NotificationHelper {
    private static final String LOG_TAG = NotificationHelper.class.getSimpleName();
    /**
     * Resolved once when the class loads, so the application from AppContexts must already be set
     * before any method here is first called; it is used as the title of the plain notification.
     */
    private static final String appName = AppContexts.getApplication().getResources().getString(R.string.inke_name);

    /**
     * Entry point; on the styled path it returns at once, because the image fetch and the
     * notification happen later on a computation thread.
     */
    public static void showNotification(final Context context, final PushModel pushModel, final int notifyId, final PendingIntent pendingIntent) {
        // With the switch off, the plain notification is used on every API level.
        final boolean keySwitch = ServiceInfoManager.getInstance().isSwitchEnabled("notification_style");
        if (!keySwitch) {
            showSimpleNotification(context, pushModel, notifyId, pendingIntent);
        } else {
            // Any API level above 25 (Android 8.0 and later) skips the custom layouts, so there
            // the plain path with its channel setup is the only one taken.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                //兼容Android8.0
                showSimpleNotification(context, pushModel, notifyId, pendingIntent);
            } else {
                // Runs on the computation pool, so the image request and the notification build
                // are not done on the caller's thread.
                RxExecutors.Computation.execute(new Runnable() {
                    public void run() {
                        ThreadUtils.prepareThread();
                        try {
                            if (!TextUtils.isEmpty(pushModel.image_url)) {
                                String imageUrl = pushModel.image_url;
                                // Rewrites the URL to request a 100 by 100 square scaled copy,
                                // which keeps the bitmap small for the avatar slot.
                                imageUrl = ImageUrlBuilder.buildSquareScaleUrl(imageUrl, 100, 100);
                                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                                        .setProgressiveRenderingEnabled(true)
                                        .build();
                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);
                                // CallerThreadExecutor runs these callbacks on whichever thread
                                // delivers the result, so showStyledNotification may run off the
                                // computation thread; a null bitmap just hides the avatar.
                                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                    public void onNewResultImpl(Bitmap bitmap) {
                                        if (bitmap != null) {
                                            showStyledNotification(context, pushModel, notifyId, pendingIntent, bitmap);
                                        } else {
                                            showStyledNotification(context, pushModel, notifyId, pendingIntent, null);
                                        }
                                    }


                                    // A failed fetch still shows the styled notification, only
                                    // without the avatar.
                                    public void onFailureImpl(DataSource dataSource) {
                                        showStyledNotification(context, pushModel, notifyId, pendingIntent, null);
                                    }
                                }, CallerThreadExecutor.getInstance());
                            } else {
                                // With no image URL, the styled notification is built at once with
                                // no avatar.
                                showStyledNotification(context, pushModel, notifyId, pendingIntent, null);
                            }
                        } catch (Throwable throwable) {
                            // A throwable raised inside this block falls back to the styled
                            // notification without an avatar, then is logged.
                            showStyledNotification(context, pushModel, notifyId, pendingIntent, null);
                            IKLog.error(throwable, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills a big and a small RemoteViews from the push fields and then puts them in place of the
     * builder's content views; when icon is null the avatar view is hidden in both.
     */
    private static void showStyledNotification(Context context, PushModel pushModel, int notifyId, PendingIntent pendingIntent, Bitmap icon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        int bigLayout = getBigLayoutId();
        // The layout mapped to types 5 and 18 is never styled here; those devices get the plain
        // notification, and the small layout is not even looked up.
        if (bigLayout == R.layout.inke_notification_oppo_big_layout) {
            showSimpleNotification(context, pushModel, notifyId, pendingIntent);
        } else {
            int smallLayout = getSmallLayoutId();
            // Both views are inflated in the app's own package from the device-specific layout
            // ids; the big one goes to bigContentView and the small one to contentView.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), bigLayout);
            RemoteViews contentView = new RemoteViews(context.getPackageName(), smallLayout);
            // The time is formatted once and written into both views, so they always show the same
            // minute, e.g. 09:05 at five past nine in the morning in the device time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String time = sdf.format(new Date());
            remoteViews.setTextViewText(R.id.time, time);
            remoteViews.setTextViewText(R.id.title, pushModel.title);
            // Only the big view's subtitle is handled; an empty or null subtitle collapses that
            // view with GONE instead of leaving a blank line.
            if (TextUtils.isEmpty(pushModel.subtitle)) {
                remoteViews.setViewVisibility(R.id.subtitle, View.GONE);
            } else {
                remoteViews.setTextViewText(R.id.subtitle, pushModel.subtitle);
            }
            remoteViews.setTextViewText(R.id.message, pushModel.abs);
            if (icon != null) {
                remoteViews.setImageViewBitmap(R.id.avator, icon);
            } else {
                remoteViews.setViewVisibility(R.id.avator, View.GONE);
            }
            contentView.setTextViewText(R.id.time, time);
            contentView.setTextViewText(R.id.title, pushModel.title);
            contentView.setTextViewText(R.id.message, pushModel.abs);
            if (icon != null) {
                contentView.setImageViewBitmap(R.id.avator, icon);
            } else {
                contentView.setViewVisibility(R.id.avator, View.GONE);
            }
            // Text colours are forced only for these layout families; the other layouts keep the
            // colours from their XML.
            if (bigLayout == R.layout.inke_notification_normal_big_layout
                    || bigLayout == R.layout.inke_notification_oppo_big_layout
                    || bigLayout == R.layout.inke_notification_vivo_big_layout
                    || bigLayout == R.layout.inke_notification_leshi_big_layout
                    || bigLayout == R.layout.inke_notification_miui_big_layout) {
                // When the system's default notification text is close to black, the background is
                // taken to be light, so black titles and grey body text are used; otherwise white
                // and light grey.
                if (!isDarkTheme(context)) {
                    //黑色
                    int color1 = Color.parseColor("#000000");
                    int color2 = Color.parseColor("#AAAAAA");
                    remoteViews.setTextColor(R.id.time, color1);
                    remoteViews.setTextColor(R.id.title, color1);
                    remoteViews.setTextColor(R.id.subtitle, color1);
                    remoteViews.setTextColor(R.id.label, color1);
                    remoteViews.setTextColor(R.id.message, color2);
                    contentView.setTextColor(R.id.time, color1);
                    contentView.setTextColor(R.id.title, color1);
                    contentView.setTextColor(R.id.label, color1);
                    contentView.setTextColor(R.id.message, color2);
                } else {
                    //白色
                    int color1 = Color.parseColor("#FFFFFF");
                    int color2 = Color.parseColor("#CCCCCC");
                    remoteViews.setTextColor(R.id.time, color1);
                    remoteViews.setTextColor(R.id.title, color1);
                    remoteViews.setTextColor(R.id.subtitle, color1);
                    remoteViews.setTextColor(R.id.label, color1);
                    remoteViews.setTextColor(R.id.message, color2);
                    contentView.setTextColor(R.id.time, color1);
                    contentView.setTextColor(R.id.title, color1);
                    contentView.setTextColor(R.id.label, color1);
                    contentView.setTextColor(R.id.message, color2);
                }
            }
            // Only the layout used for type 3 gets the app icon, so the launcher bitmap is decoded
            // and set just for it, once per view.
            if (bigLayout == R.layout.inke_notification_miui_big_layout) {
                remoteViews.setImageViewBitmap(R.id.push_app_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                contentView.setImageViewBitmap(R.id.push_app_icon, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            }
            // Auto-cancel, ticker, content intent and small icon go on the builder because they
            // carry into build(); the custom views are attached afterwards.
            builder.setTicker(pushModel.abs)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(NotificationIcon.getPushIcon());
            Notification notification = builder.build();
            // bigContentView exists only from API 16, so older devices show only the small view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.bigContentView = remoteViews;
            }
            // Assigned after build() so the custom small view replaces whatever content layout the
            // builder produced.
            notification.contentView = contentView;
            // Replaces the whole defaults bitmask, so only the default sound is requested, not
            // vibration or lights.
            notification.defaults = Notification.DEFAULT_SOUND; // 声音默认
            PushNotificationHelper.showNotification(notifyId, notification, pushModel);
        }
    }

    /**
     * Builds a plain notification with the app name as title and the push abstract as text and
     * ticker; any throwable is printed and swallowed, so a failure means no notification rather
     * than a crash.
     */
    private static void showSimpleNotification(Context context, PushModel pushModel, int notifyId, PendingIntent pendingIntent) {
        try {
            String channel_id = "YinPaoNotify";
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(NotificationIcon.getPushIcon())
                    .setTicker(pushModel.abs)//通知弹出的时候最上面显示的内容
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(appName)
                    .setContentText(pushModel.abs);

            //兼容Android8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later the channel is created and attached before build(), so the
                // notification is posted under that fixed channel id.
                PushNotificationHelper.createNotificationChannel(context, channel_id);
                builder.setChannelId(channel_id);
            }

            Notification notification = builder.build();

            // Assigning instead of OR-ing replaces any flags the builder set, leaving auto-cancel
            // as the only flag, so a tap dismisses the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            notification.defaults = Notification.DEFAULT_SOUND; // 声音默认
            PushNotificationHelper.showNotification(notifyId, notification, pushModel);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Maps the device type from getPhoneType to a big layout resource; types 5 and 18 share one
     * layout, and many types share the normal layout.
     */
    private static int getBigLayoutId() {
        int phoneType = getPhoneType();
        int layoutId = 0;
        switch (phoneType) {
            case 1: {
                //huawei
                layoutId = R.layout.inke_notification_normal_big_layout;
                break;
            }
            case 2: {
                //meizu
                layoutId = R.layout.inke_notification_meizu_big_layout;
                break;
            }
            case 3: {
                //xiaomi
                layoutId = R.layout.inke_notification_miui_big_layout;
                break;
            }
            case 4: {
                //samsung
                layoutId = R.layout.inke_notification_normal_big_layout;
                break;
            }
            case 5: {
                //oppo
                layoutId = R.layout.inke_notification_oppo_big_layout;
                break;
            }
            case 6: {
                //vivo
                layoutId = R.layout.inke_notification_vivo_big_layout;
                break;
            }
            case 7: {
                //zte
                layoutId = R.layout.inke_notification_normal_big_layout;
                break;
            }
            case 8: {
                //lenovo
                layoutId = R.layout.inke_notification_normal_big_layout;
                break;
            }
            case 9: {
                //htc
                layoutId = R.layout.inke_notification_normal_big_layout;
                break;
            }
            case 10: {
                layoutId = R.layout.inke_notification_normal_big_layout;
                break;
            }
            case 11: {
                //coolpad
                layoutId = R.layout.inke_notification_coolpad_big_layout;
                break;
            }
            case 12: {
                //motorola
                layoutId = R.layout.inke_notification_normal_big_layout;
                break;
            }
            case 13: {
                //gionee
                layoutId = R.layout.inke_notification_normal_big_layout;
                break;
            }
            case 14: {
                //emui5.x
                layoutId = R.layout.inke_notification_emui5_big_layout;
                break;
            }
            case 15: {
                //emui4.x
                layoutId = R.layout.inke_notification_emui4_big_layout;
                break;
            }
            case 16: {
                //emui3.x
                layoutId = R.layout.inke_notification_emui3_big_layout;
                break;
            }
            case 17: {
                //LeTV
                layoutId = R.layout.inke_notification_leshi_big_layout;
                break;
            }
            case 18: {
                //nubia
                layoutId = R.layout.inke_notification_oppo_big_layout;
                break;
            }
            case 255: {
                //unknow
                layoutId = R.layout.inke_notification_normal_big_layout;
                break;
            }
        }
        // A type with no case leaves layoutId at 0 and falls back to the normal layout, so a real
        // resource id is returned for every input.
        if (layoutId == 0) {
            layoutId = R.layout.inke_notification_normal_big_layout;
        }
        return layoutId;
    }

    /**
     * Mirrors getBigLayoutId case for case with the small layouts; it calls getPhoneType again, so
     * the whole detection, including the read of build.prop, runs a second time for each styled
     * notification.
     */
    private static int getSmallLayoutId() {
        int phoneType = getPhoneType();
        int layoutId = 0;
        switch (phoneType) {
            case 1: {
                //huawei
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            }
            case 2: {
                //meizu
                layoutId = R.layout.inke_notification_meizu_small_layout;
                break;
            }
            case 3: {
                //xiaomi
                layoutId = R.layout.inke_notification_miui_small_layout;
                break;
            }
            case 4: {
                //samsung
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            }
            case 5: {
                //oppo
                layoutId = R.layout.inke_notification_oppo_small_layout;
                break;
            }
            case 6: {
                //vivo
                layoutId = R.layout.inke_notification_vivo_small_layout;
                break;
            }
            case 7: {
                //zte
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            }
            case 8: {
                //lenovo
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            }
            case 9: {
                //htc
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            }
            case 10: {
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            }
            case 11: {
                //coolpad
                layoutId = R.layout.inke_notification_coolpad_small_layout;
                break;
            }
            case 12: {
                //motorola
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            }
            case 13: {
                //gionee
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            }
            case 14: {
                //emui5.x
                layoutId = R.layout.inke_notification_emui5_small_layout;
                break;
            }
            case 15: {
                //emui4.x
                layoutId = R.layout.inke_notification_emui4_small_layout;
                break;
            }
            case 16: {
                //emui3.x
                layoutId = R.layout.inke_notification_emui3_small_layout;
                break;
            }
            case 17: {
                //LeTV
                layoutId = R.layout.inke_notification_leshi_small_layout;
                break;
            }
            case 18: {
                //nubia
                layoutId = R.layout.inke_notification_oppo_small_layout;
                break;
            }
            case 255: {
                //unknow
                layoutId = R.layout.inke_notification_normal_small_layout;
                break;
            }
        }
        if (layoutId == 0) {
            layoutId = R.layout.inke_notification_normal_small_layout;
        }
        return layoutId;
    }

    /*
    根据 build.prop、机型和品牌判断手机类型
     */
    private static int getPhoneType() {
        // Detection runs in a fixed order and the first hit wins: build.prop keys first, then a
        // reflection probe on Build, then substrings of Build.MODEL, then of Build.BRAND, and 255
        // when nothing matches.
        Properties prop = null;
        try {
            prop = new Properties();
            // A missing or unreadable build.prop leaves prop empty, so the key checks fail and
            // detection falls through to the Build-based checks.
            File file = new File(Environment.getRootDirectory(), "build.prop");
            if (file != null && file.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    prop.load(fis);
                    // Closed and set to null on success, so the finally block closes the stream
                    // only when load threw.
                    fis.close();
                    fis = null;
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.toString());
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
        }
        if (prop != null) {
            // If any of these three keys is present, the result is 14, 15 or 16; the numeric level
            // is tried first and the version string second.
            if (prop.containsKey("ro.build.version.emui")
                    || prop.containsKey("ro.build.hw_emui_api_level")
                    || prop.containsKey("ro.confg.hw_systemversion")) {
                try {
                    // A missing key makes parseInt throw, and the catch lets the string check
                    // below run. Example: level 11 or more gives 14, 9 or 10 gives 15, anything
                    // lower gives 16.
                    int emui_api_level = Integer.parseInt(prop.getProperty("ro.build.hw_emui_api_level"));
                    if (emui_api_level >= 11) {
                        return 14;
                    } else if (emui_api_level >= 9 && emui_api_level < 11) {
                        return 15;
                    } else {
                        return 16;
                    }
                } catch (Throwable throwable) {
                    IKLog.error(throwable, "");
                }
                try {
                    // Takes the part after the first underscore as a number and uses its integer
                    // part, e.g. X_4.1 parses to 4.1 and gives 15; a version outside 3 to 5, a
                    // missing underscore or a missing key falls through to the checks below.
                    String[] arr = prop.getProperty("ro.build.version.emui").split("_");
                    double version = Double.parseDouble(arr[1]);
                    if ((int) version == 3) {
                        return 16;
                    } else if ((int) version == 4) {
                        return 15;
                    } else if ((int) version == 5) {
                        return 14;
                    }
                } catch (Throwable throwable) {
                    IKLog.error(throwable, "");
                }
            } else if (prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null) {
                // Reached only when none of the three earlier keys is present but at least one of
                // these three properties is set.
                return 3;
            }
        }
        try {
            // getMethod throws when Build has no such method, so reaching the return means the
            // method exists; otherwise the catch tests the fingerprint and display strings
            // instead.
            Method method = Build.class.getMethod("hasSmartBar");
            if (method != null) {
                return 2;
            }
        } catch (Exception e) {
            // The match is case-sensitive on the fingerprint and case-insensitive on
            // Build.DISPLAY; either one gives type 2 before any model check.
            if (Build.FINGERPRINT.contains("Flyme") || Pattern.compile("Flyme", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find()) {
                return 2;
            }
            Log.e(LOG_TAG, e.toString());
        }
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            model = model;
        }
        if (!TextUtils.isEmpty(model)) {
            // The lower-cased model is tested in this order and the first substring match wins, so
            // a model containing both gt- and oppo gives 4; the le test includes a trailing space,
            // so it matches only where a space follows those letters.
            if (model.toLowerCase().contains("gt-")
                    || model.toLowerCase().contains("sm-")) {
                return 4;
            } else if (model.toLowerCase().contains("oppo")) {
                return 5;
            } else if (model.toLowerCase().contains("vivo")) {
                return 6;
            } else if (model.toLowerCase().contains("zte")) {
                return 7;
            } else if (model.toLowerCase().contains("lenovo")) {
                return 8;
            } else if (model.toLowerCase().contains("htc")) {
                return 9;
            } else if (model.toLowerCase().contains("coolpad")) {
                return 11;
            } else if (model.toLowerCase().contains("gionee")) {
                return 13;
            } else if (model.toLowerCase().contains("motorola")) {
                return 12;
            } else if (model.toLowerCase().contains("meizu")) {
                return 2;
            } else if (model.toLowerCase().contains("le ")) {
                return 17;
            } else if (model.toLowerCase().contains("nubia")) {
                return 18;
            }
        }
        // The brand is checked only when no model substring matched, with the same first-match
        // rule.
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)) {
            brand = brand;
        }
        if (!TextUtils.isEmpty(brand)) {
            if (brand.toLowerCase().contains("samsung")) {
                return 4;
            } else if (brand.toLowerCase().contains("redmi")
                    || brand.toLowerCase().contains("xiaomi")) {
                return 3;
            } else if (brand.toLowerCase().contains("huawei")) {
                return 1;
            } else if (brand.toLowerCase().contains("oppo")) {
                return 5;
            } else if (brand.toLowerCase().contains("vivo")) {
                return 6;
            } else if (brand.toLowerCase().contains("zte")) {
                return 7;
            } else if (brand.toLowerCase().contains("lenovo")) {
                return 8;
            } else if (brand.toLowerCase().contains("htc")) {
                return 9;
            } else if (brand.toLowerCase().contains("coolpad")) {
                return 11;
            } else if (brand.toLowerCase().contains("gionee")) {
                return 13;
            } else if (brand.toLowerCase().contains("motorola")) {
                return 12;
            } else if (brand.toLowerCase().contains("meizu")) {
                return 2;
            } else if (brand.toLowerCase().contains("leeco")) {
                return 17;
            } else if (brand.toLowerCase().contains("nubia")) {
                return 18;
            }
        }
        // Returned when nothing matched; both layout lookups send it to the normal layouts.
        return 255;
    }

    /**
     * 通知颜色黑白切换
     */
    public static boolean isDarkTheme(Context context) {
        // True when the default notification text colour is not close to black, taken as light
        // text on a dark background. Example: white is about 441.7 away from black, so white text
        // returns true.
        return !isColorSimilar(Color.BLACK, getTextColor(context));
    }

    /**
     * Inflates the layout of an empty default notification and reads its title colour; if there is
     * no title view, or anything throws, the inflated tree is searched instead, which gives 0 when
     * nothing was inflated.
     */
    public static int getTextColor(Context context) {
        ViewGroup viewGroup = null;
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Notification notification = builder.build();
            // If build() left contentView null, the resulting exception is caught and viewGroup
            // stays null, so findTextColor returns 0.
            int layoutId = notification.contentView.getLayoutId();
            viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
            if (viewGroup.findViewById(android.R.id.title) != null) {
                return ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when the layout has no title view, so the tree scan supplies the colour.
        return findTextColor(viewGroup);
    }

    /**
     * Compares two colours by straight-line distance in RGB space and calls them similar below
     * 180. Example: black against #646464 gives sqrt(3 * 100 * 100) ≈ 173.2, similar; against
     * #8A8A8A it gives sqrt(3 * 138 * 138) ≈ 239.0, not similar.
     */
    private static boolean isColorSimilar(int color1, int color2) {
        // OR-ing in 0xff000000 makes the colour fully opaque, so only the RGB channels count; a 0
        // from getTextColor becomes opaque black.
        int baseColor = color1 | 0xff000000;//0xff000000:0xff<<(8*3);
        int simpleBaseColor = baseColor;
        int otherColor = color2 | 0xff000000;
        int simpleOtherColor = otherColor;
        int baseRed = Color.red(simpleBaseColor) - Color.red(simpleOtherColor);
        int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleOtherColor);
        int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleOtherColor);
        double value = Math.sqrt(baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue);
        return value < 180.0f;
    }

    /**
     * Walks the view tree breadth-first with a queue, visiting every ViewGroup and checking each
     * direct TextView child; the last qualifying TextView found decides the colour, and 0 is
     * returned for a null root or when none qualifies.
     */
    private static int findTextColor(ViewGroup viewGroupSource) {
        int color = 0;
        if (viewGroupSource != null) {
            LinkedList<ViewGroup> viewGroups = new LinkedList<ViewGroup>();
            viewGroups.add(viewGroupSource);
            while (viewGroups.size() > 0) {
                ViewGroup viewGroup = viewGroups.getFirst();
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                        viewGroups.add((ViewGroup) viewGroup.getChildAt(i));
                    } else if (viewGroup.getChildAt(i) instanceof TextView) {
                        // -1 is the int value of opaque white (0xFFFFFFFF), so white text is
                        // skipped and never chosen.
                        if (((TextView) viewGroup.getChildAt(i)).getCurrentTextColor() != -1) {
                            color = ((TextView) viewGroup.getChildAt(i)).getCurrentTextColor();
                        }
                    }
                }
                // Removes the group just scanned from the head; children were appended at the
                // tail, which keeps the scan breadth-first.
                viewGroups.remove(viewGroup);
            }
        }
        return color;
    }
}
