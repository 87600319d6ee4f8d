/*
 * Static helpers for a live-streaming client's screens, covering image URLs, the verified-user
 * badge, follow-button state, number and time formatting, file and MediaStore I/O, camera capture,
 * phone and captcha checks and clipboard copies. Most methods stand alone and read app-wide
 * singletons such as RoomManager, UserResourceManager and ConfigManager rather than any state of
 * this class. The one shared state is verifiedCache, a portrait-URL to rank map that
 * setUserVerifiedIcon and getVerifiedPicUrl both read and fill under the class monitor; the static
 * synchronized file writers take that same lock. The capture helpers create a MediaStore row first
 * and hand its URI to the calling activity and to a static holder before the camera starts, so the
 * result handler can find the photo. The methods near the end are alternate names that forward to
 * the helpers above them.
 */
package com.quavatro.cyvozo.common.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.CursorLoader;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.AppPrefs;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidFeatures;
import com.quavatro.cyvozo.base.utils.anti.emulator.FindEmulator;
import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;
import com.quavatro.cyvozo.base.utils.io.BooleanPreference;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.imchat.manager.ImChatManager;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.SharedStringHolder;
import com.quavatro.cyvozo.business.room.ui.activity.LiveRecordActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RealNameCheckActivity;
import com.quavatro.cyvozo.business.room.ui.view.DrawableCenterButton;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoEditActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserPhotoActivity;
import com.quavatro.cyvozo.business.user.account.ui.view.UserSettingView;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowDataManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.config.ConfigManager;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.BitmapLoader;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.link.CodeMessage;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.resource.UserResourceManager;
import com.quavatro.cyvozo.mechanism.user.resource.ranklevel.RankLevelModel;
import com.quavatro.cyvozo.mechanism.user.resource.verification.VerifiedModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CommonUtils {
    public static void sendRequest() {
        // Posts message 3023 through MessageDispatcher with both int arguments 0 and no payload;
        // whatever the request is lives in that message's handler.
        MessageDispatcher.getInstance().dispatch(3023, 0, 0, null);
    }

    public static final void setMicIcon(ImageView ivMute, int mute) {
        // Only a value of exactly 1 picks the microphone drawable; 0 and every other value show
        // the mute drawable.
        if (mute == 1) {
            ivMute.setImageResource(R.drawable.inke_icon_mic);
        } else {
            ivMute.setImageResource(R.drawable.audio_link_list_mute_icon);
        }
    }

    /**
     * Builds a scaled image URL. An empty or null url gives "", a non-positive width or height
     * falls back to buildImageUrl, and otherwise a relative path gets the image host prefix and is
     * URL-decoded. For example, "a.jpg" at 200x200 becomes the scale base, the full decoded URL,
     * then "&w=200&h=200&s=75&c=0&o=0".
     */
    static String buildSizedImageUrl(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else if (width <= 0 || height <= 0) {
            url = buildImageUrl(url);
        } else {
            // Paths such as "a.jpg" that are not http/https are treated as relative to the
            // configured image host.
            if (!URLUtil.isNetworkUrl(url)) {
                url = ConfigUrl.IMAGE.getUrl().concat(url);
            }
            // Decoding comes before the URL is appended unencoded to the scale base, so an already
            // percent-encoded source is not passed through encoded twice.
            url = URLDecoder.decode(url);
            if (!TextUtils.isEmpty(ConfigManager.getImageScaleUrl())) {
                // The c flag is 0 only when width equals height, so 200x200 sends c=0 while
                // 200x100 sends c=1. When no scale base is configured, the plain decoded URL is
                // returned.
                url = ConfigManager.getImageScaleUrl() + url + "&w=" + width + "&h=" + height + "&s=75&c=" + (width == height ? 0 : 1) + "&o=0";
            }
        }
        return url;
    }

    /**
     * The unsized variant: the same prefixing and decoding as buildSizedImageUrl, but with fixed
     * w=1, h=1, c=0 and o=1 instead of caller sizes. The caller has already checked that url is
     * not empty.
     */
    private static String buildImageUrl(String url) {
        if (!URLUtil.isNetworkUrl(url)) {
            url = ConfigUrl.IMAGE.getUrl().concat(url);
        }
        url = URLDecoder.decode(url);
        if (!TextUtils.isEmpty(ConfigManager.getImageScaleUrl())) {
            url = ConfigManager.getImageScaleUrl() + url + "&s=75&c=0" + "&o=1" + "&w=1&h=1";
        }
        return url;
    }

    /**
     * The hall's status bar: white with dark icons over the page (Android M and later, as
     * MainActivity sets it).
     */
    public static void updateStatusBar(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        // LAYOUT_FULLSCREEN lets the content lay out under the status bar, and LIGHT_STATUS_BAR
        // switches the bar's icons to dark so they stay readable on the white color set above.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static boolean isExternalStorageMounted() {
        // Compares against the literal state "mounted", which is the value of
        // Environment.MEDIA_MOUNTED; read-only and other states count as not mounted.
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static String getNickOrDefault(String nickName, int userId) {
        // An empty nick becomes the default_nick_name string followed by the user id, so id 1001
        // gives that string plus "1001". A non-empty nick is returned trimmed.
        return StringUtils.isEmpty((CharSequence) nickName) ? ResourceUtils.getString(R.string.default_nick_name) + String.valueOf(userId) : nickName.trim();
    }

    // Last known verification rank per portrait URL
    private static HashMap<String, Integer> verifiedCache = new HashMap<>();

    /**
     * Shows the verified badge for a rank. When rank_veri is 0, the cached rank for the portrait
     * of args[0] is used instead, so a user model that arrives without its rank still shows the
     * last badge seen for that portrait. args[0] must be a UserModel, or the cast throws.
     */
    public static synchronized void setUserVerifiedIcon(SimpleDraweeView img_user_type, int rank_veri, Object... args) {
        if (verifiedCache.size() > 256) {
            verifiedCache.clear();
        }
        String userUrl = "";
        if (args != null && args.length > 0) {
            userUrl = ((UserModel) args[0]).getPortrait();
        }
        // The cache lookup needs a non-empty portrait, so a call without args never reads the
        // cache.
        if (rank_veri == 0 && !userUrl.isEmpty()) {
            Integer cacheRankVeri = verifiedCache.get(userUrl);
            if (cacheRankVeri != null) {
                rank_veri = cacheRankVeri.intValue();
            }
        }
        if (img_user_type != null) {
            if (rank_veri == 0) {
                img_user_type.setVisibility(View.GONE);
            } else {
                // A non-zero rank is stored even when no args were passed, under the "" key. The
                // store happens only when the view is non-null.
                verifiedCache.put(userUrl, Integer.valueOf(rank_veri));
                VerifiedModel v_model = UserResourceManager.getInstance().getVerifiedModel(rank_veri);
                // A rank with no configured model, or with an empty picture, hides the view just
                // as rank 0 does.
                if (v_model == null || TextUtils.isEmpty(v_model.pic)) {
                    img_user_type.setVisibility(View.GONE);
                } else {
                    img_user_type.setVisibility(View.VISIBLE);
                    // The badge picture is requested at 100x100 through ImageUrlBuilder and loaded
                    // into the small image cache.
                    String imageUrl = ImageUrlBuilder.buildSizedUrl(v_model.pic, 100, 100);
                    ImageLoader.displayImage(img_user_type, imageUrl, ImageRequest.CacheChoice.SMALL);
                }
            }
        }
    }

    /**
     * Returns the badge picture URL instead of binding a view, with the same cache fallback and
     * store rules as setUserVerifiedIcon. It returns "" for a null user, for a final rank of 0 or
     * when the rank has no model.
     */
    public static synchronized String getVerifiedPicUrl(UserModel user) {
        String picUrl;
        if (verifiedCache.size() > 256) {
            verifiedCache.clear();
        }
        if (user == null) {
            picUrl = "";
        } else {
            String userUrl = user.getPortrait();
            int rank_veri = user.rank_veri;
            if (rank_veri == 0 && !userUrl.isEmpty()) {
                Integer cacheRankVeri = verifiedCache.get(userUrl);
                if (cacheRankVeri != null) {
                    rank_veri = cacheRankVeri.intValue();
                }
            }
            if (rank_veri == 0) {
                picUrl = "";
            } else {
                verifiedCache.put(userUrl, Integer.valueOf(rank_veri));
                VerifiedModel v_model = UserResourceManager.getInstance().getVerifiedModel(rank_veri);
                // The model's pic is returned as is, with no empty check and no sizing, unlike
                // setUserVerifiedIcon.
                picUrl = v_model == null ? "" : v_model.pic;
            }
        }
        return picUrl;
    }

    /**
     * Maps a stored relation plus the desired follow state to the resulting relation. "following"
     * and "null" become "following" when isFollow is true and "null" when it is false, while
     * "befollow" and "mutual" become "mutual" or "befollow". "self" stays "self", and empty or
     * unknown input gives "".
     */
    public static String getRelationLabel(String relation, boolean isFollow) {
        if (TextUtils.isEmpty(relation)) {
            return "";
        }
        if (relation.equals("following")) {
            if (isFollow) {
                return "following";
            }
            return "null";
        } else if (relation.equals("befollow")) {
            if (isFollow) {
                return "mutual";
            }
            return "befollow";
        } else if (relation.equals("mutual")) {
            if (isFollow) {
                return "mutual";
            }
            return "befollow";
        } else if (relation.equals("null")) {
            if (isFollow) {
                return "following";
            }
            return "null";
        } else if (relation.equals("self")) {
            return "self";
        } else {
            return "";
        }
    }

    /**
     * Applies the same mapping as getRelationLabel while setting the button text: the cancel text
     * whenever isFollow is true, the add text otherwise. An empty relation returns "" and leaves
     * the view untouched. An unknown relation returns "" after the view has already been made
     * visible.
     */
    public static String updateFollowButton(TextView follow, String relation, boolean isFollow) {
        String relationLabel;
        if (TextUtils.isEmpty(relation)) {
            return "";
        }
        follow.setVisibility(View.VISIBLE);
        if (relation.equals("following")) {
            if (isFollow) {
                follow.setText(ResourceUtils.getString(R.string.userhome_cancel_follow));
                relationLabel = "following";
            } else {
                follow.setText(ResourceUtils.getString(R.string.userhome_add_attention));
                relationLabel = "null";
            }
        } else if (relation.equals("befollow")) {
            if (isFollow) {
                follow.setText(ResourceUtils.getString(R.string.userhome_cancel_follow));
                relationLabel = "mutual";
            } else {
                follow.setText(ResourceUtils.getString(R.string.userhome_add_attention));
                relationLabel = "befollow";
            }
        } else if (relation.equals("mutual")) {
            if (isFollow) {
                follow.setText(ResourceUtils.getString(R.string.userhome_cancel_follow));
                relationLabel = "mutual";
            } else {
                follow.setText(ResourceUtils.getString(R.string.userhome_add_attention));
                relationLabel = "befollow";
            }
        } else if (relation.equals("null")) {
            if (isFollow) {
                follow.setText(ResourceUtils.getString(R.string.userhome_cancel_follow));
                relationLabel = "following";
            } else {
                follow.setText(ResourceUtils.getString(R.string.userhome_add_attention));
                relationLabel = "null";
            }
        } else if (!relation.equals("self")) {
            return "";
        } else {
            // The user's own profile hides the button instead of labelling it.
            follow.setVisibility(View.GONE);
            return "self";
        }
        return relationLabel;
    }

    public static void setFollowImage(ImageView img_follow, boolean isFollow, String relation) {
        // Only isFollow picks the icon; relation matters only when it equals "self", which hides
        // the view (8 is View.GONE, 0 is View.VISIBLE).
        img_follow.setImageResource(isFollow ? R.drawable.button_choose_on : R.drawable.button_choose_add);
        img_follow.setVisibility("self".equals(relation) ? 8 : 0);
    }

    public static void setFollowButton(Button img_follow, boolean isFollow, String relation) {
        img_follow.setBackgroundResource(isFollow ? R.drawable.user_follow_normal : R.drawable.user_follow_selected);
        // The background and label come from isFollow alone, and the label is a fixed literal
        // rather than a string resource.
        img_follow.setText(isFollow ? "\u5df2\u5173\u6ce8" : "\u5173\u6ce8");
        img_follow.setVisibility("self".equals(relation) ? 8 : 0);
    }

    /**
     * Sets the button from the current relation alone. "following" and "mutual" show the cancel
     * text, "befollow" and "null" show the add text, and "self" hides the button. Only a
     * DrawableCenterButton also gets its text color and left drawable swapped, and it is
     * invalidated so the new drawable is drawn. A null view or empty relation is a no-op, and an
     * unknown relation only forces the view visible.
     */
    public static void applyFollowStyle(TextView follow, String relation) {
        if (follow != null && !TextUtils.isEmpty(relation)) {
            follow.setVisibility(View.VISIBLE);
            if (relation.equals("following")) {
                follow.setText(ResourceUtils.getString(R.string.userhome_cancel_follow));
                if (follow instanceof DrawableCenterButton) {
                    follow.setTextColor(-6710887);
                    follow.setCompoundDrawablesWithIntrinsicBounds(follow.getContext().getResources().getDrawable(R.drawable.room_userinfo_bottom_btn_following), null, null, null);
                    follow.invalidate();
                }
            } else if (relation.equals("befollow")) {
                follow.setText(ResourceUtils.getString(R.string.userhome_add_attention));
                if (follow instanceof DrawableCenterButton) {
                    follow.setTextColor(ResourceUtils.getContext().getResources().getColor(R.color.search_top_bar_line_end));
                    follow.setCompoundDrawablesWithIntrinsicBounds(follow.getContext().getResources().getDrawable(R.drawable.dialog_room_userinfo_follow), null, null, null);
                    follow.invalidate();
                }
            } else if (relation.equals("mutual")) {
                follow.setText(ResourceUtils.getString(R.string.userhome_cancel_follow));
                if (follow instanceof DrawableCenterButton) {
                    follow.setTextColor(-6710887);
                    follow.setCompoundDrawablesWithIntrinsicBounds(follow.getContext().getResources().getDrawable(R.drawable.room_userinfo_bottom_btn_following), null, null, null);
                    follow.invalidate();
                }
            } else if (relation.equals("null")) {
                follow.setText(ResourceUtils.getString(R.string.userhome_add_attention));
                if (follow instanceof DrawableCenterButton) {
                    follow.setTextColor(ResourceUtils.getContext().getResources().getColor(R.color.search_top_bar_line_end));
                    follow.setCompoundDrawablesWithIntrinsicBounds(follow.getContext().getResources().getDrawable(R.drawable.dialog_room_userinfo_follow), null, null, null);
                    follow.invalidate();
                }
            } else if (relation.equals("self")) {
                follow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only for "following" and "mutual"; "befollow", "null", "self", null and unknown values
     * all give false.
     */
    public static boolean isFollowRelation(String relation) {
        if (relation == null) {
            return false;
        }
        if (relation.equals("following")) {
            return true;
        }
        if (!relation.equals("befollow")) {
            if (relation.equals("mutual")) {
                return true;
            }
            if (relation.equals("null")) {
                return false;
            }
            if (relation.equals("self")) {
                return false;
            }
        }
        return false;
    }

    public static void dismissDialogSafely(Dialog dialog) {
        // Dismissal is wrapped because a dialog whose window or activity is already gone can
        // throw; the exception is printed and swallowed.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void dismissPopupSafely(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds an event JSON object with "ev" always present and "id" only when non-empty. While a
     * live room is current, it adds a "pass-through" object with the room token, the shared card
     * token (or "") and fan=1 only when the creator has a positive id and FollowDataManager
     * reports a follow. A JSONException stops filling early and returns what was put so far.
     */
    public static JSONObject buildEventJson(String id, String ev) {
        JSONObject jS = new JSONObject();
        try {
            if (!TextUtils.isEmpty(id)) {
                jS.put("id", id);
            }
            jS.put("ev", ev);
            if (RoomManager.ins().currentLive != null) {
                JSONObject pass = new JSONObject();
                pass.put("token", RoomManager.ins().currentLive.token);
                String card_token = "";
                if (!TextUtils.isEmpty(SharedStringHolder.getInstance().value)) {
                    card_token = SharedStringHolder.getInstance().value;
                }
                pass.put("card_token", card_token);
                int isFollow = 0;
                if (RoomManager.ins().currentLive.creator == null || RoomManager.ins().currentLive.creator.id <= 0) {
                    pass.put("fan", 0);
                } else {
                    if (FollowDataManager.getInstance().getFollowState(RoomManager.ins().currentLive.creator.id).booleanValue()) {
                        isFollow = 1;
                    }
                    pass.put("fan", isFollow);
                }
                jS.put("pass-through", pass);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jS;
    }

    public static int getStatusBarHeight(Context context) {
        int sbar = 0;
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection and
            // resolves it through the app's Resources. A missing class, missing field or access
            // failure leaves the result at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            sbar = context.getResources().getDimensionPixelSize(Integer.parseInt(field.get(obj).toString()));
        } catch (ClassNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e2) {
            ThrowableExtension.printStackTrace(e2);
        } catch (InstantiationException e3) {
            ThrowableExtension.printStackTrace(e3);
        } catch (NoSuchFieldException e4) {
            ThrowableExtension.printStackTrace(e4);
        }
        return sbar;
    }

    /**
     * Always hides a non-null view; level and gender are not read.
     */
    public static void hideLevelIcon(ImageView img_level, int level, int gender) {
        if (img_level != null) {
            img_level.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the level badge bitmap and reports it to the callback. Level 0 is shown as level 1.
     * The height is the 15sp dimension for the room creator and 12sp otherwise, and the width is
     * always twice the height, so a 36px height gives 72x36.
     */
    public static void loadLevelBadge(int level, int gender, final ImageLoader.ImageLoadCallback bitmapLoadListener) {
        int levelTmp;
        if (level == 0) {
            levelTmp = 1;
        } else {
            levelTmp = level;
        }
        int rankIconRes = UserResourceManager.getInstance().getRankIconRes(levelTmp);
        int initHeight = RoomManager.isCreator() ? ResourceUtils.getResources().getDimensionPixelSize(com.quavatro.cyvozo.common.R.dimen.dimens_sp_15) : ResourceUtils.getResources().getDimensionPixelSize(com.quavatro.cyvozo.common.R.dimen.dimens_sp_12);
        final int width = (int) (((float) initHeight) * 2.0f);
        final int scaledHeight = initHeight;
        if (rankIconRes > 0) {
            ImageLoader.loadBitmap(levelTmp, String.valueOf("res://com.quavatro.cyvozo/" + rankIconRes), 0, 0, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onBitmapLoaded(int id, Bitmap loadedImage) {
                    ImageLoader.ImageLoadCallback imageLoadCallback = bitmapLoadListener;
                    if (imageLoadCallback != null && BitmapLoader.isBitmapAvailable(loadedImage)) {
                        imageLoadCallback.onBitmapLoaded(id, BitmapUtils.scale(loadedImage, width, scaledHeight));
                    }
                }
            });
            return;
        }
        RankLevelModel rankModel = UserResourceManager.getInstance().getRankLevel(levelTmp);
        // With neither a local icon nor a rank model, the listener is told about the failure with
        // a null bitmap, keyed by the adjusted level.
        if (rankModel == null) {
            if (bitmapLoadListener != null) {
                bitmapLoadListener.onBitmapLoaded(levelTmp, null);
                return;
            }
            return;
        }
        // A remote badge is loaded at the target size straight into the caller's listener. Gender
        // 1 selects the blk picture and any other value the glk picture.
        ImageLoader.loadBitmap(levelTmp, ImageUrlBuilder.toFullUrl(gender == 1 ? rankModel.blk : rankModel.glk), width, initHeight, bitmapLoadListener);
    }

    public static String formatCoinInteger(int payMoney) {
        // Amounts are in hundredths: 250 becomes 2.5 and then "2", since DecimalFormat's default
        // HALF_EVEN rounding sends an exact half to the even neighbour.
        return String.valueOf(formatIntegerPart(((float) payMoney) / 100.0f));
    }

    private static String formatIntegerPart(float floadNum) {
        return new DecimalFormat("0").format((double) floadNum);
    }

    public static String formatCoinDecimal(int payMoney) {
        // Two-decimal form of the same hundredths amount, so 1234 gives "12.34" and 5 gives
        // "0.05". The float division can shift values past about seven significant digits.
        return String.valueOf(formatTwoDecimals(((float) payMoney) / 100.0f));
    }

    private static String formatTwoDecimals(float floadNum) {
        return new DecimalFormat("0.00").format((double) floadNum);
    }

    /**
     * Formats a count that is shown in units of ten thousand above 9999, with wei decimals and the
     * unit_wan suffix. 9999 gives "9999", and 123456 with wei 1 gives 12.3456 rounded to "12.3"
     * plus the suffix. A negative wei gives "". String.format uses the default locale, so the
     * decimal separator can differ by device.
     */
    public static String formatOnlineCount(int onlineUserNum, int wei) {
        String showNum;
        if (wei < 0) {
            showNum = "";
        } else if (onlineUserNum < 10000) {
            showNum = String.valueOf(onlineUserNum);
        } else {
            showNum = String.format("%." + wei + "f" + ResourceUtils.getString(R.string.unit_wan), Float.valueOf(((float) onlineUserNum) / 10000.0f));
        }
        return showNum;
    }

    /**
     * Resolves a picked image URI to its file path through the "_data" column, then opens a dialog
     * 100ms later on the handler. Type 9 gets the raw path for showStringDataDialog, and every
     * other type gets the file for the default-scale crop dialog. The cursor is closed in finally
     * on every path, including early returns and a null cursor, whose NullPointerException is
     * caught and printed.
     */
    public static void cropPickedImage(final Activity context, Uri imageCaptureUri, Handler handler, final int cropImagetype) {
        Cursor cursor = null;
        try {
            String[] proj = {"_data"};
            // loadInBackground runs the query synchronously on the calling thread; no Loader
            // callbacks are involved.
            cursor = new CursorLoader(context, imageCaptureUri, proj, null, null, null).loadInBackground();
            if (cursor.getCount() <= 0) {
                return;
            }
            cursor.moveToFirst();
            final String realPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            final File rawImageFile = new File(realPath);
            // A row with an empty path or a file no longer on disk shows the not-exists toast and
            // opens no dialog.
            if (TextUtils.isEmpty(realPath) || !rawImageFile.exists()) {
                ToastUtils.show(ResourceUtils.getString(R.string.global_pic_noexsists));
                return;
            }
            if (cropImagetype == 9) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TipDialogs.showStringDataDialog(context, realPath, 9);
                    }
                }, 100);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TipDialogs.showCropDialogDefaultScale(context, rawImageFile, cropImagetype);
                    }
                }, 100);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            BooleanPreference.closeCursor(cursor);
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. It returns null when the file does not
     * exist or any read fails, and both streams are closed in finally either way.
     */
    public static byte[] readFileBytes(File filePath) {
        byte[] result = null;
        if (!filePath.exists()) {
            return result;
        }
        FileInputStream inStream = null;
        ByteArrayOutputStream outStream = null;
        try {
            inStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            outStream = new ByteArrayOutputStream();
            while (true) {
                int len = inStream.read(buffer);
                if (len == -1) {
                    break;
                }
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
            result = outStream.toByteArray();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.reset();
                    outStream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return result;
    }

    /**
     * True when an existing file is at least 524288 bytes (512 KiB); a null or missing file counts
     * as length 0 and so is never too large.
     */
    private static boolean isFileTooLarge(File filePath) {
        long oneM = 524288;
        long pointFileLenth = 0;
        boolean ret = false;
        if (filePath != null && filePath.exists()) {
            pointFileLenth = filePath.length();
        }
        if (pointFileLenth >= oneM) {
            ret = true;
        }
        return ret;
    }

    /**
     * Overwrites the file with data, since append is false. A null array or an existing file of
     * 512 KiB or more is skipped silently, and write failures are printed, not thrown.
     */
    public static synchronized void writeFileBytes(File filePath, byte[] data) throws IOException {
        writeFileBytesInternal(filePath, data, false);
    }

    private static synchronized void writeFileBytesInternal(File filePath, byte[] data, boolean append) {
        if (data != null && !isFileTooLarge(filePath)) {
            FileOutputStream outputStream = null;
            try {
                // createNewFile does not create parent directories, so a missing parent makes the
                // stream fail and the exception is printed.
                if (!filePath.exists()) {
                    filePath.createNewFile();
                }
                outputStream = new FileOutputStream(filePath, append);
                outputStream.write(data);
                outputStream.flush();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Width of one of four columns separated by three gaps of 4*density pixels. Density is
     * truncated to an int first, so 1080px at density 3 gives (1080-36)/4 = 261, and at 2.75 gives
     * (1080-24)/4 = 264.
     */
    public static int computeGridItemWidth(Context context) {
        int density = (int) context.getResources().getDisplayMetrics().density;
        return (context.getResources().getDisplayMetrics().widthPixels - density * 4 * 3) / 4;
    }

    /**
     * Starts the camera with its output aimed at a new MediaStore row. The URI is stored in
     * UserInfoEditActivity.cropImageUri and on the activity before launching, because the camera
     * result may not carry the data. A missing camera app is printed and swallowed, leaving those
     * URIs set.
     */
    public static void startCapture(CyvoZoBaseActivity activityObject, int requestCode) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Uri saveUri = createCaptureUri();
        UserInfoEditActivity.cropImageUri = saveUri;
        activityObject.setImageCaptureUri(saveUri);
        intent.putExtra("output", saveUri);
        intent.putExtra("return-data", true);
        try {
            activityObject.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void startCaptureForLogin(CyvoZoBaseActivity activityObject, int requestCode) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Uri saveUri = createCaptureUri();
        // The login flow hands the capture URI to LoginService rather than to a static activity
        // field.
        ServiceCenter.get(LoginService.class).handleLoginUri(saveUri);
        activityObject.setImageCaptureUri(saveUri);
        intent.putExtra("output", saveUri);
        intent.putExtra("return-data", true);
        try {
            activityObject.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void startCaptureForPhoto(CyvoZoBaseActivity activityObject, int requestCode) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Uri saveUri = createCaptureUri();
        // Photo-album flow: the URI goes into UserPhotoActivity.photoUri.
        UserPhotoActivity.photoUri = saveUri;
        activityObject.setImageCaptureUri(saveUri);
        intent.putExtra("output", saveUri);
        intent.putExtra("return-data", true);
        try {
            activityObject.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Edit flow: the URI is kept only on the calling activity.
     */
    public static void startCaptureForEdit(CyvoZoBaseActivity activityObject, int requestCode) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Uri saveUri = createCaptureUri();
        activityObject.setImageCaptureUri(saveUri);
        intent.putExtra("output", saveUri);
        intent.putExtra("return-data", true);
        try {
            activityObject.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void startCaptureForRealName(CyvoZoBaseActivity activityObject, int requestCode) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        Uri saveUri = createCaptureUri();
        // Real-name check flow: the URI goes into RealNameCheckActivity.imageUri.
        RealNameCheckActivity.imageUri = saveUri;
        activityObject.setImageCaptureUri(saveUri);
        intent.putExtra("output", saveUri);
        intent.putExtra("return-data", true);
        try {
            activityObject.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Inserts an empty image row whose title is built from the external storage root and the
     * current time in milliseconds, and returns the content URI that the camera writes to. Because
     * of operator precedence the concatenation applies only when the root lacks a trailing slash.
     */
    private static Uri createCaptureUri() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String title = rootPath.endsWith("/") ? rootPath : rootPath.concat("/") + "tmp_img_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        ContentValues values = new ContentValues();
        values.put("title", title);
        return ResourceUtils.getAppContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Estimates display width in full-width units. Chars whose default-charset (UTF-8 on Android)
     * encoding is one byte count as half, rounded up, and wider chars count as one. "abc" plus two
     * ideographs gives 2 + (3+1)/2 = 4, and "abcd" alone gives 2.
     */
    public static int getDisplayWidth(String in) {
        if (TextUtils.isEmpty(in)) {
            return 0;
        }
        int enWidth = 0;
        int cnWidth = 0;
        for (int i = 0; i < in.length(); i++) {
            if (String.valueOf(in.charAt(i)).getBytes().length < 2) {
                enWidth++;
            } else {
                cnWidth++;
            }
        }
        return cnWidth + ((enWidth + 1) / 2);
    }

    public static void setGenderIcon(ImageView img_gender, int gender) {
        // 0 shows the female icon and 1 the male icon; any other value leaves the current image in
        // place.
        switch (gender) {
            case 0:
                img_gender.setImageResource(R.drawable.global_icon_female);
                return;
            case 1:
                img_gender.setImageResource(R.drawable.global_icon_male);
                return;
            default:
                return;
        }
    }

    /**
     * Disables the keyguard through the legacy KeyguardLock API and briefly acquires and releases
     * a wake lock with the given flags to turn the screen on.
     */
    private static void wakeScreenAndUnlock(Context context) {
        KeyguardManager.KeyguardLock kl = ((KeyguardManager) context.getSystemService("keyguard")).newKeyguardLock("unLock");
        kl.disableKeyguard();
        PowerManager.WakeLock pWL = ((PowerManager) context.getSystemService("power")).newWakeLock(268435462, "bright");
        pWL.acquire();
        pWL.release();
    }

    /**
     * Returns true only when ScreenUtils reports a locked screen and the wake ran without
     * throwing; any exception gives false.
     */
    public static boolean tryWakeScreen(Context context) {
        boolean needWake;
        try {
            needWake = ScreenUtils.isScreenLocked(context);
            if (needWake) {
                wakeScreenAndUnlock(context);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            needWake = false;
        }
        return needWake;
    }

    /**
     * Only ACTION_DOWN is hit-tested, and any other action counts as inside. Raw screen
     * coordinates are compared with the view's drawing rect moved to its on-screen position. A
     * null view or event gives false.
     */
    public static boolean isTouchInsideView(MotionEvent event, View view) {
        if (view == null || event == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        float x = event.getRawX();
        float y = event.getRawY();
        int[] loc = new int[2];
        Rect rect = new Rect();
        view.getLocationOnScreen(loc);
        view.getDrawingRect(rect);
        rect.offsetTo(loc[0], loc[1]);
        return rect.contains((int) x, (int) y);
    }

    public static boolean isWiredHeadsetOn(Context context) {
        return ((AudioManager) context.getSystemService("audio")).isWiredHeadsetOn();
    }

    public static String formatDuration(long durationInMs) {
        long secondsLeft = (durationInMs / 1000) % 60;
        long minutesLeft = ((durationInMs / 1000) / 60) % 60;
        long hours = ((durationInMs / 1000) / 60) / 60;
        // Example: 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, so the result
        // is "1:02:05". Under an hour the hours are dropped, so 65000 ms gives "1:05". Minutes are
        // zero-padded only when hours are shown.
        DecimalFormat nf = new DecimalFormat("00");
        if (hours > 0) {
            return hours + ":" + nf.format(minutesLeft) + ":" + nf.format(secondsLeft);
        }
        return minutesLeft + ":" + nf.format(secondsLeft);
    }

    public static long parseCreateTime(String createtime) {
        // Empty or null gives 0, but non-numeric text throws NumberFormatException to the caller.
        return TextUtils.isEmpty(createtime) ? 0 : Long.parseLong(createtime);
    }

    public static void scanMediaFile(Context context, String filePath) {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        mediaScanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(mediaScanIntent);
    }

    public static void loadGiftIcon(GiftModel item, SimpleDraweeView img_gift_icon) {
        if (item != null && img_gift_icon != null) {
            // The gift image URL is resolved through ImageUrlBuilder and loaded into the default
            // cache. A null model or view does nothing.
            ImageLoader.loadImage(img_gift_icon, ImageUrlBuilder.resolveUrl(item.image), ImageRequest.CacheChoice.DEFAULT, true);
        }
    }

    public static void loadPortraitOrDefault(String path, SimpleDraweeView img_gift_icon, int defaultImgRes) {
        if (TextUtils.isEmpty(path)) {
            img_gift_icon.setImageURI(Uri.parse("res://com.quavatro.cyvozo/" + defaultImgRes));
        } else {
            ImageLoader.displayImage(img_gift_icon, ImageUrlBuilder.buildSizedUrl(path, 100, 100), ImageRequest.CacheChoice.SMALL);
        }
    }

    public static boolean isLiveRecording(CyvoZoBaseActivity liveActivity) {
        // True only for a LiveRecordActivity whose measureScreen() is non-null; getCurrentLive
        // below reads its liveModel under the same condition.
        return liveActivity != null && liveActivity instanceof LiveRecordActivity && ((LiveRecordActivity) liveActivity).measureScreen() != null;
    }

    public static LiveModel getCurrentLive(LiveRecordActivity liveRecordActivity) {
        if (liveRecordActivity == null || liveRecordActivity.measureScreen() == null) {
            return null;
        }
        return liveRecordActivity.measureScreen().liveModel;
    }

    /**
     * Maximum digits by area code: +86 gives 11, +81, +1 and +886 give 10, +61 gives 9, and +852
     * and any other code give 8.
     */
    public static int getPhoneMaxLength(String areaCode) {
        if ("+86".equals(areaCode)) {
            return 11;
        }
        if ("+81".equals(areaCode) || "+1".equals(areaCode)) {
            return 10;
        }
        if ("+61".equals(areaCode)) {
            return 9;
        }
        if ("+852".equals(areaCode)) {
            return 8;
        }
        if ("+886".equals(areaCode)) {
            return 10;
        }
        return 8;
    }

    /**
     * Minimum digits, matching getPhoneMaxLength for the listed codes; only the fallback differs,
     * 11 here against 8 there.
     */
    public static int getPhoneMinLength(String areaCode) {
        if ("+86".equals(areaCode)) {
            return 11;
        }
        if ("+81".equals(areaCode) || "+1".equals(areaCode)) {
            return 10;
        }
        if ("+61".equals(areaCode)) {
            return 9;
        }
        if ("+852".equals(areaCode)) {
            return 8;
        }
        if ("+886".equals(areaCode)) {
            return 10;
        }
        return 11;
    }

    /**
     * Only +86 numbers of 11 or more characters pass; every other area code returns false.
     */
    public static boolean isValidPhone(String areaCode, String phonenum) {
        if (TextUtils.isEmpty(areaCode) || TextUtils.isEmpty(phonenum)) {
            return false;
        }
        if (areaCode.equals("+86") && phonenum.length() >= 11) {
            return true;
        }
        return false;
    }

    @SuppressLint({"NewApi"})
    public static void copyTextWithToast(Context context, String msg) {
        // Before Honeycomb only the older setText clipboard API exists; both branches then show
        // the success toast.
        if (AndroidFeatures.isHoneycombOrLater) {
            ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("simple text", msg));
        } else {
            ((ClipboardManager) context.getSystemService("clipboard")).setText(msg);
        }
        ToastUtils.show(ResourceUtils.getString(R.string.global_copy_to_clipboard_success));
    }

    @SuppressLint({"NewApi"})
    public static void copyIdWithToast(Context context, String msg, boolean isConcatMsg) {
        if (AndroidFeatures.isHoneycombOrLater) {
            ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("simple text", msg));
        } else {
            ((ClipboardManager) context.getSystemService("clipboard")).setText(msg);
        }
        // Shows the copied-ID toast; the copy itself is the same as copyTextWithToast, and
        // isConcatMsg is not read.
        ToastUtils.show(ResourceUtils.getString(R.string.global_copy_to_clipboard_success_id));
    }

    @SuppressLint({"NewApi"})
    public static void copyTextSilently(Context context, String msg) {
        // The same clipboard write as copyTextWithToast, with no toast.
        if (AndroidFeatures.isHoneycombOrLater) {
            ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("simple text", msg));
        } else {
            ((ClipboardManager) context.getSystemService("clipboard")).setText(msg);
        }
    }

    public static void openLink(Context context, String link, String from) {
        UrlRouter.openLink(context, link, from);
    }

    /**
     * Clears the cache directories on a background thread. onClearStart runs before the work and
     * onClearFinish after it, on the thread AsyncTask uses for those callbacks. The listener must
     * be non-null. executeParallel lets it run alongside other tasks instead of queueing behind
     * them.
     */
    public static void clearCache(final UserSettingView.ClearCacheCallback cacheClearListener) {
        AsyncTask<Void, Object, Void> clearCacheTask = new AsyncTask<Void, Object, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                cacheClearListener.onClearStart();
            }

            @Override
            public Void doInBackground(Void... voids) {
                StoragePaths.clearCacheDirs();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                cacheClearListener.onClearFinish();
            }
        };
        clearCacheTask.executeParallel(new Void[0]);
    }

    /**
     * Writes the phone number to the per-user file from JsonCacheUtils. Where runtime permissions
     * apply, the write happens only when storage permission is already granted, and otherwise it
     * is skipped silently. An empty number writes nothing.
     */
    public static void savePhoneForUser(String phonenum, int uid) {
        if (!TextUtils.isEmpty(phonenum)) {
            try {
                if (PermissionHelper.needsRuntimePermission()) {
                    if (PermissionHelper.hasStoragePermission()) {
                        writeTextFile(JsonCacheUtils.getPhoneFilePath(uid), phonenum);
                    }
                } else {
                    writeTextFile(JsonCacheUtils.getPhoneFilePath(uid), phonenum);
                }
            } catch (RuntimeException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Deletes the per-user phone file under the same permission rule as savePhoneForUser.
     */
    public static void deletePhoneForUser(int uid) {
        try {
            if (PermissionHelper.needsRuntimePermission()) {
                if (PermissionHelper.hasStoragePermission()) {
                    FileUtils2.deleteFile(JsonCacheUtils.getPhoneFilePath(uid));
                }
            } else {
                FileUtils2.deleteFile(JsonCacheUtils.getPhoneFilePath(uid));
            }
        } catch (RuntimeException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static String getPhoneForUser(int uid) {
        // Reads the file with no permission check; an absent file gives whatever
        // FileUtils2.readFileText returns for it.
        return FileUtils2.readFileText(JsonCacheUtils.getPhoneFilePath(uid));
    }

    /**
     * Without READ_PHONE_STATE the checks are skipped and false is returned. Otherwise any one
     * signal returns true: the listed IMEI, a model of "sdk" or "google_sdk", or FindEmulator.isEmulator().
     * Exceptions give false.
     */
    public static boolean isEmulatorDevice(Context context) {
        if (ActivityCompat.checkSelfPermission(ResourceUtils.getContext(), "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
                String imei = tm.getDeviceId();
                if ((imei == null || !imei.equals("000000000000000")) && !Build.MODEL.equals("sdk")) {
                    if (!Build.MODEL.equals("google_sdk")) {
                        if (!FindEmulator.isEmulator()) {
                            return false;
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Builds "/uid/contactid/" from the current user and the chat partner, with contactid "0" when
     * no chat user is set. Uid 42 chatting with user 7 gives "/42/7/".
     */
    public static String getContactPathSegment() {
        String contactid = "0";
        UserModel user = ImChatManager.getInstance().getChatUser();
        if (user != null) {
            contactid = "" + user.id;
        }
        return File.separator + UserManager.getInstance().getUid() + File.separator + contactid + File.separator;
    }

    public static long getCurrentUserId() {
        // Returns the value held in AppPrefs.launchCount.
        return AppPrefs.launchCount.get();
    }

    /**
     * Copies the source file into the camera folder under fileName, then registers it in
     * MediaStore. An empty name or source does nothing.
     */
    public static void saveVideoToGallery(String fileName, String sourceDir) {
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(sourceDir)) {
            StringBuilder videoSavePathBuffer = new StringBuilder(getVideoSaveDir());
            videoSavePathBuffer.append(fileName);
            FileUtils2.copyFile(sourceDir, videoSavePathBuffer.toString());
            insertVideoIntoMediaStore(new File(videoSavePathBuffer.toString()));
        }
    }

    private static String getVideoSaveDir() {
        StringBuilder videoSavePathBuffer = new StringBuilder(Environment.getExternalStorageDirectory().getPath());
        // Devices whose brand is exactly "vivo" use the folder from the camera_path_str resource;
        // all others use /DCIM/Camera/ under external storage.
        if (Build.BRAND.equals("vivo")) {
            videoSavePathBuffer.append(ResourceUtils.getString(R.string.camera_path_str));
        } else {
            videoSavePathBuffer.append("/DCIM/Camera/");
        }
        return videoSavePathBuffer.toString();
    }

    private static void insertVideoIntoMediaStore(File file) {
        ContentResolver contentResolver = ResourceUtils.getAppContext().getContentResolver();
        // The row is inserted first so the scan broadcast can target the content URI it returns,
        // not a file URI.
        Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, buildVideoValues(file, System.currentTimeMillis()));
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(uri);
        ResourceUtils.getAppContext().sendBroadcast(intent);
    }

    private static ContentValues buildVideoValues(File file, long time) {
        ContentValues values = new ContentValues();
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        // Every saved video is labelled video/3gp whatever its real format, and the taken,
        // modified and added times all carry the same millisecond value.
        values.put("mime_type", "video/3gp");
        values.put("datetaken", Long.valueOf(time));
        values.put("date_modified", Long.valueOf(time));
        values.put("date_added", Long.valueOf(time));
        values.put("_data", file.getAbsolutePath());
        values.put("_size", Long.valueOf(file.length()));
        return values;
    }

    /**
     * Overwrites the file after creating its parent directories. Empty content returns false
     * without touching the file, and an IOException is rethrown unchecked.
     */
    private static boolean writeTextFile(String filePath, String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        FileWriter writer = null;
        try {
            FileUtils2.createParentDirs(filePath);
            writer = new FileWriter(filePath, false);
            writer.write(content);
            return true;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred.", e);
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    /**
     * Returns code 1 for an empty number and code 2 for a number shorter than length. For +86,
     * code 2 is also returned when the number is not 1 followed by ten digits, with an optional 86
     * or +86 prefix. Every other number gets code 0. The number is trimmed first. Exceptions, such
     * as a null areaNo, leave the CodeMessage as constructed.
     */
    public static CodeMessage validatePhone(String areaNo, String phoneno, int length) {
        if (phoneno != null) {
            phoneno = phoneno.trim();
        }
        CodeMessage r = new CodeMessage();
        try {
            if (TextUtils.isEmpty(phoneno)) {
                r.code = 1;
                r.message = ResourceUtils.getString(R.string.login_phone_name_null);
            } else if (phoneno.length() < length) {
                r.code = 2;
                r.message = ResourceUtils.getString(R.string.login_phone_name_fail_prefix) + length + ResourceUtils.getString(R.string.login_phone_name_fail_suffix);
            } else if (areaNo.equals("+86")) {
                if (!Pattern.compile("^(\\+86|86)?1[0-9]{10}").matcher(phoneno).matches()) {
                    r.code = 2;
                    r.message = ResourceUtils.getString(R.string.login_phone_name_fail_prefix) + length + ResourceUtils.getString(R.string.login_phone_name_fail_suffix);
                } else {
                    r.code = 0;
                }
            } else {
                r.code = 0;
            }
        } catch (Resources.NotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e2) {
            ThrowableExtension.printStackTrace(e2);
        }
        return r;
    }

    public static CodeMessage validateCaptcha(String cap) {
        CodeMessage r = new CodeMessage();
        if (cap != null) {
            cap = cap.trim();
        }
        try {
            if (TextUtils.isEmpty(cap)) {
                r.code = 3;
                r.message = ResourceUtils.getString(R.string.login_input_code_tip);
            } else if (cap.length() < 4) {
                r.code = 4;
                r.message = ResourceUtils.getString(R.string.login_code_format_error);
            } else if (cap.matches("[.@\\w]*[\u4e00-\u9fa5]+[.@\\w]*")) {
                r.code = 4;
                r.message = ResourceUtils.getString(R.string.login_code_format_error);
            } else {
                r.code = 0;
            }
        } catch (Resources.NotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return r;
    }

    public static String getResourceUri(int resourceID) {
        Resources r = ResourceUtils.getContext().getResources();
        // Builds an android.resource URI from the resource's package, type and entry names rather
        // than its numeric id. An unknown id throws Resources.NotFoundException.
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + r.getResourcePackageName(resourceID) + '/' + r.getResourceTypeName(resourceID) + '/' + r.getResourceEntryName(resourceID);
    }

    public static void setUserVerifiedIconPlaceholder(ImageView imageView, PrivilegeModel privilege_info) {
    }

    /**
     * Turns a fraction strictly between 0 and 1 into its digits after the point plus a suffix
     * character, so 0.85 gives "85" and 0.5 gives "5" before the suffix. Values of 0 or below, 1
     * or above give "".
     */
    public static String formatDiscount(float discount) {
        String discountStr;
        if (discount <= 0.0f || discount >= 1.0f) {
            discountStr = "";
        } else {
            discountStr = String.valueOf(discount);
            int pointIndex = discountStr.indexOf(".");
            if (pointIndex != -1) {
                discountStr = discountStr.substring(pointIndex + 1) + "\u6298";
            }
        }
        return discountStr;
    }

    /**
     * Keeps the longest prefix whose GBK byte count stays within threshold, stopping at the first
     * char that would exceed it. With threshold 3, a one-byte char followed by two two-byte chars
     * gives running totals 1, 3 and 5, so two chars are kept. Null input gives null.
     */
    public static String truncateToBytes(String text, int threshold) {
        if (text != null) {
            StringBuilder result = new StringBuilder();
            int currentLength = 0;
            char[] chars = text.toCharArray();
            int length = chars.length;
            int i = 0;
            while (i < length) {
                char c = chars[i];
                try {
                    currentLength += String.valueOf(c).getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (currentLength <= threshold) {
                    result.append(c);
                    i++;
                } else {
                    return result.toString();
                }
            }
            return result.toString();
        }
        return null;
    }

    public static String buildScaledImageUrl(String input) {
        // Wraps an http(s) URL in the fixed scale proxy at 600x600 with the source URL-encoded.
        // Input that is empty, not http or already wrapped is returned unchanged, so calling this
        // twice does not nest the proxy.
        if (!io.netty.util.internal.StringUtil.isNullOrEmpty(input) && input.startsWith("http") && !input.startsWith("http://imagescale.example/imageproxy2/dimgm/scaleImage?")) {
            StringBuilder sb = new StringBuilder();
            sb.append("http://imagescale.example/imageproxy2/dimgm/scaleImage?");
            sb.append("url=");
            try {
                sb.append(URLEncoder.encode(input, "UTF-8"));
                sb.append("&w=600&h=600");
                sb.append("&s=100");
                sb.append("&t=4");
                return sb.toString();
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return input;
    }

    /**
     * The same as setUserVerifiedIcon.
     */
    public static void setRankVeriIcon(SimpleDraweeView img_user_type, int rank_veri, Object... args) {
        setUserVerifiedIcon(img_user_type, rank_veri, args);
    }

    /**
     * The same as dismissPopupSafely.
     */
    public static void dismiss(PopupWindow popupWindow) {
        dismissPopupSafely(popupWindow);
    }

    /**
     * The same as isWiredHeadsetOn.
     */
    public static boolean isHeadsetOn(Context context) {
        return isWiredHeadsetOn(context);
    }

    /**
     * The same as getResourceUri.
     */
    public static String getDrawableUri(int resourceID) {
        return getResourceUri(resourceID);
    }

    /**
     * The same as getNickOrDefault.
     */
    public static String getNickName(String nickName, int userId) {
        return getNickOrDefault(nickName, userId);
    }

    /**
     * Shows the level badge of the level and gender in the image view, once it is loaded.
     */
    public static void setLevelIcon(final ImageView img_level, int level, int gender) {
        if (img_level == null) {
            return;
        }
        loadLevelBadge(level, gender, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(int id, Bitmap bitmap) {
                // A null bitmap leaves the view's current image and visibility unchanged.
                if (bitmap != null) {
                    img_level.setImageBitmap(bitmap);
                    img_level.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The same as formatOnlineCount.
     */
    public static String formatNumber(int number, int wei) {
        return formatOnlineCount(number, wei);
    }

    /**
     * The same as getPhoneMaxLength.
     */
    public static int getMaxPhoneLength(String areaCode) {
        return getPhoneMaxLength(areaCode);
    }

    /**
     * The same as getPhoneMinLength.
     */
    public static int getPhoneLength(String areaCode) {
        return getPhoneMinLength(areaCode);
    }

    /**
     * The same as savePhoneForUser.
     */
    public static void savePhoneNum(String phonenum, int uid) {
        savePhoneForUser(phonenum, uid);
    }

    /**
     * The same as startCaptureForRealName.
     */
    public static void pickPhoto(CyvoZoBaseActivity activityObject, int requestCode) {
        startCaptureForRealName(activityObject, requestCode);
    }

    /**
     * The same as saveVideoToGallery.
     */
    public static void saveVideo(String fileName, String sourceDir) {
        saveVideoToGallery(fileName, sourceDir);
    }

    /**
     * The same as setUserVerifiedIconPlaceholder.
     */
    public static void bindPrivilegeIcon(ImageView imageView, PrivilegeModel privilege_info) {
        setUserVerifiedIconPlaceholder(imageView, privilege_info);
    }

    /**
     * The same as copyTextWithToast.
     */
    public static void copyToClipboard(Context context, String msg) {
        copyTextWithToast(context, msg);
    }
}
