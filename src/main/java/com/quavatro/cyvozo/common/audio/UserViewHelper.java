/*
 * Static helpers for user-facing screens. They turn relation strings into follow-button states,
 * build scale-proxy image URLs, fill tag rows with level and verification icons that load
 * asynchronously, format money and audience counts, launch the camera or the crop flow for a
 * picked image, and write small per-user files. The relation strings "following", "befollow",
 * "mutual", "null" and "self" are shared by getMutualRelation, updateFollowState, setFollowStyle
 * and isFollowed, which must agree on what each one means. A few methods chain: setVerifyTags goes
 * through addLevelTag to setLevelIcon and then adds one icon per verify entry, writeBytesToFile
 * delegates to writeBytes after isFileOverSize is checked there, and ellipsizeText round-trips its
 * result through toUnicodeEscaped and fromUnicodeEscaped. The camera starters share
 * createImageCaptureUri and record the new URI on the activity, some of them also in a static
 * field of another screen or in the login service.
 */
package com.quavatro.cyvozo.common.audio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.CursorLoader;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.AndroidConfig;
import com.quavatro.cyvozo.base.utils.anti.emulator.FindEmulator;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;
import com.quavatro.cyvozo.base.utils.io.CloseUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.app.LinkRouter;
import com.quavatro.cyvozo.business.imchat.manager.ImChatManager;
import com.quavatro.cyvozo.business.room.model.manager.CardTokenManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.view.DrawableCenterButton;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoEditActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserPhotoActivity;
import com.quavatro.cyvozo.business.user.account.ui.view.UserSettingView;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowDataManager;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.ConfigManager;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.state.NetworkState;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.resource.RankLevelManager;
import com.quavatro.cyvozo.mechanism.user.resource.ranklevel.RankLevelModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields; every method is static and works on its arguments plus app-wide singletons
 * and system services.
 */
@Deprecated
public class UserViewHelper {


    public static void sendDefaultRequest() {
        // Fire-and-forget post to the shared dispatcher with both int arguments 0 and a null
        // payload; the method itself returns nothing.
        MessageDispatcher.getInstance().postMessage(3023, 0, 0, null);
    }

    /***
     * 设置图标
     */
    public static final void setMicIcon(ImageView ivMute, int mute) {
        // Only the exact value 1 selects the mic drawable; 0 and any other value fall through to
        // the mute drawable. ivMute must be non-null.
        if (mute == 1) {
            ivMute.setImageResource(R.drawable.inke_icon_mic);
        } else {
            ivMute.setImageResource(R.drawable.audio_link_list_mute_icon);
        }
    }

    /**
     * Returns "" for a null or empty url. With both dimensions positive, a relative url is
     * prefixed with the configured image host and decoded, and if a scale base is configured it is
     * appended to that base with w, h, s=75, c and o=0. Example: width 100 and height 200 give the
     * decoded url followed by &w=100&h=200&s=75&c=1&o=0. Any non-positive dimension switches to
     * buildDefaultImageUrl.
     */
    static String buildImageUrl(String url, int width, int height) {
        String url4rate = "";
        if (TextUtils.isEmpty(url)) {
            url4rate = "";
        } else {
            if (width > 0 && height > 0) {
                if (!URLUtil.isNetworkUrl(url)) {
                    url = ConfigUrl.IMAGE.getUrl().concat(url);
                }
                // The absolute url is decoded, not encoded, before it is appended to the scale
                // base, so percent escapes in a stored path turn back into raw characters.
                url4rate = java.net.URLDecoder.decode(url);
                // With no scale base configured, the decoded absolute url is returned as is, with
                // no size parameters.
                if (!TextUtils.isEmpty(ConfigManager.getImageScaleUrl())) {
                    final StringBuilder urlBuilder = new StringBuilder(ConfigManager.getImageScaleUrl());
                    // c is 0 for a square request such as 100 by 100 and 1 otherwise; it is the
                    // only parameter that depends on the aspect ratio.
                    final int isC = (width == (height) ? 0 : 1);
                    urlBuilder.append(url4rate)
                            .append("&w=")
                            .append(String.valueOf(width))
                            .append("&h=")
                            .append(String.valueOf(height))
                            .append("&s=75").append("&c=").append(String.valueOf(isC))
                            .append("&o=").append("0");
                    url4rate = urlBuilder.toString();
                }

            } else {
                url4rate = buildDefaultImageUrl(url);
            }
        }
        return url4rate;

    }

    /**
     * Fallback for an unknown size: the same host prefixing and decoding as buildImageUrl, then a
     * fixed suffix with c=0, o=1, w=1 and h=1 instead of real dimensions. Without a configured
     * scale base it returns only the decoded absolute url.
     */
    private static String buildDefaultImageUrl(String url) {
        String url4rate;
        if (!URLUtil.isNetworkUrl(url)) {
            url = ConfigUrl.IMAGE.getUrl().concat(url);
        }
        url4rate = java.net.URLDecoder.decode(url);
        if (!TextUtils.isEmpty(ConfigManager.getImageScaleUrl())) {
        	final StringBuilder urlBuilder = new StringBuilder(ConfigManager.getImageScaleUrl());
            urlBuilder.append(url4rate).append("&s=75&c=0")
                    .append("&o=").append("1")
                    .append("&w=1&h=1");
            url4rate = urlBuilder.toString();
        }
        return url4rate;
    }

    /**
     * * 判断是否存在外部存储设备(SDCARD).
     *
     * @return 有就返回true, 没有就是false.
     */
    public static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts; a read-only mount or a removed card reports a
        // different state and yields false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    public static String getDisplayNickName(String nick, int uid) {
        // An empty nick becomes the localized default name with the uid appended, so uid 1234
        // gives the default text followed by "1234"; a non-empty nick comes back with leading and
        // trailing whitespace trimmed.
        return StringUtils.isEmpty(nick) ?
                com.quavatro.cyvozo.base.utils.AppContexts.getString4(com.quavatro.cyvozo.common.R.string.default_nick_name) + String.valueOf(uid)
                : nick.trim();
    }

    /**
     * Synchronized on the class, like writeBytes and writeBytesToFile, so these three never run at
     * once on different threads. A null view is ignored; an empty icon url hides the view, and any
     * other url shows it and loads a 100 by 100 square-scaled version through the small image
     * cache.
     */
    public static synchronized void setVerifiedIcon(SimpleDraweeView img_user_type, String verfied_icon, Object... extra) {
        if (img_user_type == null) {
            return;
        }

        if (TextUtils.isEmpty(verfied_icon)) {
            img_user_type.setVisibility(View.GONE);
        } else {
            img_user_type.setVisibility(View.VISIBLE);
            verfied_icon = ImageUrlBuilder.buildSquareScaleUrl(verfied_icon, 100, 100);
            ImageLoader.showImage(img_user_type, verfied_icon, ImageRequest.CacheChoice.SMALL);
        }

    }

    /**
     * Computes the relation after a follow (follow true) or an unfollow (follow false): following
     * stays following or becomes null, befollow and mutual become mutual or befollow, null becomes
     * following or stays null, and self stays self. An empty or unknown relation returns "".
     */
    public static String getMutualRelation(String cur_relation, boolean follow) {

        if (TextUtils.isEmpty(cur_relation)) {
            return "";
        }
        if (cur_relation.equals("following")) {
            return follow ? "following" : "null";
        } else if (cur_relation.equals("befollow")) {
            return follow ? "mutual" : "befollow";
        } else if (cur_relation.equals("mutual")) {
            return follow ? "mutual" : "befollow";
        } else if (cur_relation.equals("null")) {
            return follow ? "following" : "null";
        } else if (cur_relation.equals("self")) {
            return "self";
        }
        return "";

    }

    /**
     * Same transitions as getMutualRelation, and it also writes the label: the cancel-follow text
     * whenever follow is true, the add-attention text otherwise. For self it hides the view; an
     * unknown relation leaves the view visible with its old text and returns "". img_follow must
     * be non-null once cur_relation is non-empty.
     */
    public static String updateFollowState(TextView img_follow, String cur_relation, boolean follow) {
        if (TextUtils.isEmpty(cur_relation)) {
            return "";
        }
        // Made visible before the relation is checked, so only the self branch hides it again.
        img_follow.setVisibility(View.VISIBLE);

        if (cur_relation.equals("following")) {
            if (follow) {
                img_follow.setText(AppContexts.getString4(R.string.userhome_cancel_follow));
                return "following";
            } else {
                img_follow.setText(AppContexts.getString4(R.string.userhome_add_attention));
                return "null";
            }

        } else if (cur_relation.equals("befollow")) {
            if (follow) {
                img_follow.setText(AppContexts.getString4(R.string.userhome_cancel_follow));
                return "mutual";
            } else {
                img_follow.setText(AppContexts.getString4(R.string.userhome_add_attention));
                return "befollow";
            }
        } else if (cur_relation.equals("mutual")) {
            if (follow) {
                img_follow.setText(AppContexts.getString4(R.string.userhome_cancel_follow));
                return "mutual";
            } else {
                img_follow.setText(AppContexts.getString4(R.string.userhome_add_attention));
                return "befollow";
            }
        } else if (cur_relation.equals("null")) {
            if (follow) {
                img_follow.setText(AppContexts.getString4(R.string.userhome_cancel_follow));
                return "following";
            } else {
                img_follow.setText(AppContexts.getString4(R.string.userhome_add_attention));
                return "null";
            }
        } else if (cur_relation.equals("self")) {
            img_follow.setVisibility(View.GONE);
            return "self";
        }

        return "";
    }

    /**
     * following true shows the normal drawable with the already-followed label, false the selected
     * drawable with the follow label; both labels are fixed Chinese strings, not resources. The
     * button is hidden only when relation is exactly "self", and a null relation keeps it visible.
     */
    public static void setFollowButtonStyle(Button img_follow, boolean following, String relation) {
        img_follow.setBackgroundResource(following ? R.drawable.user_follow_normal : R.drawable.user_follow_selected);
        img_follow.setText(following ? "" + "已关注" : "" + "关注");
        img_follow.setVisibility("self".equals(relation) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the label from the relation alone, and for a DrawableCenterButton also the text color
     * and left drawable: following and mutual get the cancel-follow look, befollow and null the
     * add-attention look, and self hides the view. A plain TextView gets only its text changed. A
     * null view or empty relation does nothing, and an unknown relation only makes the view
     * visible.
     */
    public static void setFollowStyle(TextView img_follow, String relation) {
        if (img_follow == null || TextUtils.isEmpty(relation)) {
            return;
        }
        img_follow.setVisibility(View.VISIBLE);

        if (relation.equals("following")) {
            img_follow.setText(AppContexts.getString4(R.string.userhome_cancel_follow));
            if (img_follow instanceof DrawableCenterButton) {
                // Fixed ARGB color literal for the following states, while the not-following
                // states read their color from a resource.
                img_follow.setTextColor(0xff999999);
                ((DrawableCenterButton) img_follow).
                        setCompoundDrawablesWithIntrinsicBounds(img_follow.getContext().getResources().getDrawable(R.drawable.room_userinfo_bottom_btn_following),
                                null, null, null);
                img_follow.invalidate();
            }

        } else if (relation.equals("befollow")) {
            img_follow.setText(AppContexts.getString4(R.string.userhome_add_attention));
            if (img_follow instanceof DrawableCenterButton) {
                img_follow.setTextColor(AppContexts.getAppContext().getResources().getColor(R.color.search_top_bar_line_end));
                ((DrawableCenterButton) img_follow).
                        setCompoundDrawablesWithIntrinsicBounds(img_follow.getContext().getResources().getDrawable(R.drawable.dialog_room_userinfo_follow),
                                null, null, null);
                img_follow.invalidate();
            }
        } else if (relation.equals("mutual")) {
            img_follow.setText(AppContexts.getString4(R.string.userhome_cancel_follow));
            if (img_follow instanceof DrawableCenterButton) {
                img_follow.setTextColor(0xff999999);
                ((DrawableCenterButton) img_follow).
                        setCompoundDrawablesWithIntrinsicBounds(img_follow.getContext().getResources().getDrawable(R.drawable.room_userinfo_bottom_btn_following),
                                null, null, null);
                img_follow.invalidate();
            }
        } else if (relation.equals("null")) {
            img_follow.setText(AppContexts.getString4(R.string.userhome_add_attention));
            if (img_follow instanceof DrawableCenterButton) {
                img_follow.setTextColor(AppContexts.getAppContext().getResources().getColor(R.color.search_top_bar_line_end));
                ((DrawableCenterButton) img_follow).
                        setCompoundDrawablesWithIntrinsicBounds(img_follow.getContext().getResources().getDrawable(R.drawable.dialog_room_userinfo_follow),
                                null, null, null);
                img_follow.invalidate();
            }
        } else if (relation.equals("self")) {
            img_follow.setVisibility(View.GONE);
        }

    }

    /**
     * True only for following and mutual; every other value, including null and unknown strings,
     * gives false.
     */
    public static boolean isFollowed(String relation) {
        if (relation != null) {
            if (relation.equals("following")) {
                return true;
            } else if (relation.equals("befollow")) {
                return false;
            } else if (relation.equals("mutual")) {
                return true;
            } else if (relation.equals("null")) {
                return false;
            } else if (relation.equals("self")) {
                return false;
            }
        }

        return false;
    }

    public static boolean isAllowedToShow(CyvoZoBaseActivity act) {
        return false;
    }

    public static void dismissDialog(Dialog dialog) {
        try {
            // Null and not-showing dialogs are skipped; any exception thrown while dismissing is
            // printed and swallowed, so callers never see it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds an event object: id only when event_id is non-empty, ev always, and a pass-through
     * object only while a live room is current. The pass-through holds the live token, the card
     * token or "", and fan, which is 1 when the user follows the room creator and 0 when not, or
     * when the creator is missing or has a non-positive id. A JSONException is printed and
     * whatever was built so far is returned.
     */
    public static JSONObject buildEventJson(String event_id, String event_name) {

        JSONObject obj = new JSONObject();

        int fan = 0;
        try {
            if (!TextUtils.isEmpty(event_id)) {
                obj.put("id", event_id);
            }
            obj.put("ev", event_name);


            if (RoomManager.ins().currentLive != null) {
                JSONObject extra_data = new JSONObject();
                extra_data.put("token", RoomManager.ins().currentLive.token);
                String cardToken = "";
                if (!TextUtils.isEmpty(CardTokenManager.getInstance().cardToken)) {
                    cardToken = CardTokenManager.getInstance().cardToken;
                }
                extra_data.put("card_token", cardToken);
                if (RoomManager.ins().currentLive.creator != null && RoomManager.ins().currentLive.creator.id > 0) {
                    fan = (FollowDataManager.getInstance().isFollowing(RoomManager.ins().currentLive.creator.id)) ? 1 : 0;
                    extra_data.put("fan", fan);
                } else {
                    extra_data.put("fan", 0);
                }
                obj.put("pass-through", extra_data);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Loads the level badge into img_level asynchronously. Level 0 is treated as 1; gender 1 picks
     * the blk image and every other value the glk image. If no rank level is known, the view is
     * cleared and its tag reset.
     */
    public static void setLevelIcon(final ImageView img_level, int level, int gender) {
        if (img_level == null) {
            return;
        }

        if (level == 0) {
            level = 1;
        }

        RankLevelModel lvinfo = RankLevelManager.getInstance().getRankLevel(level);
        if (lvinfo == null) {
            img_level.setTag(null);
            img_level.setImageBitmap(null);
            return;
        }

        String lvbkg = gender == 1 ? lvinfo.blk : lvinfo.glk;

        String url = ImageUrlBuilder.buildOriginScaleUrl(lvbkg);
        // The tag records the url requested last. The callback below compares it, so when a
        // recycled view is reused for another level before an earlier load finishes, the earlier
        // bitmap is dropped instead of overwriting the newer one.
        img_level.setTag(url);

        BitmapUtils.loadBitmap(url, new BitmapUtils.BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, String url) {
                // An invalid bitmap or a stale url leaves the view showing whatever it already
                // had.
                if (BitmapUtils.isValidBitmap(bitmap)
                        && TextUtils.equals(url, (String) img_level.getTag())) {
                    // view.post runs the Runnable on the UI thread, so the bitmap is set there
                    // whatever thread the callback arrives on.
                    img_level.post(new Runnable() {

                        @Override
                        public void run() {
                            img_level.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });

    }

    /**
     * Rebuilds tagLayout from scratch: all children removed, then the level badge first and one
     * icon per verify entry in list order. A null layout does nothing, and a failure in
     * removeAllViews is only logged while the rebuild goes on.
     */
    public static void setVerifyTags(List<UserModel.VerifyInfo> verifyInfoList, ViewGroup tagLayout, int level, int gender) {


        if (tagLayout != null) {
            try {
                tagLayout.removeAllViews();
            } catch (Exception e) {
                IKLog.debug(e.getMessage());
            }

            addLevelTag(tagLayout, level, gender);

            if (!CollectionUtils.isEmpty(verifyInfoList)) {
                addVerifyTags(verifyInfoList, tagLayout);
            }
        }

    }

    private static void addVerifyTags(List<UserModel.VerifyInfo> verifyInfoList, ViewGroup tagLayout) {


        // A null entry is skipped inside addVerifyTag and adds no view.
        for (UserModel.VerifyInfo temp : verifyInfoList) {
            addVerifyTag(temp, tagLayout);
        }

    }

    private static void addLevelTag(ViewGroup tagLayout, int level, int gender) {
        if (tagLayout != null) {
            // The level badge always goes first, even for level 0, which setLevelIcon maps to 1.
            ImageView levelImg = createLevelImageView(tagLayout.getContext());

            setLevelIcon(levelImg, level, gender);

            tagLayout.addView(levelImg);
        }

    }

    private static void addVerifyTag(UserModel.VerifyInfo temp, ViewGroup tagLayout) {

        if (temp != null && tagLayout != null) {
            // The view is added before its bitmap arrives, and the row keeps it even when no
            // bitmap ever comes, as with an empty url or an invalid bitmap.
            ImageView img = createTagImageView(tagLayout.getContext());

            loadVerifyIcon(img, temp);


            tagLayout.addView(img);
        }

    }

    /**
     * No tag is set or compared here, so every valid bitmap that arrives is shown on img; an empty
     * url clears the image at once.
     */
    private static void loadVerifyIcon(final ImageView img, UserModel.VerifyInfo temp) {

        if (img != null) {
            String verifiedUrl = temp.url;
            if (TextUtils.isEmpty(verifiedUrl)) {
                img.setImageBitmap(null);
            } else {
                BitmapUtils.loadBitmap(verifiedUrl, new BitmapUtils.BitmapLoadCallback() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, String url) {
                        if (BitmapUtils.isValidBitmap(bitmap)) {
                            img.post(new Runnable() {

                                @Override
                                public void run() {
                                    img.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                });
            }

        }

    }

    /**
     * Verification icons are 15 dp high, with a width that follows the image's aspect ratio
     * through adjustViewBounds and WRAP_CONTENT, and a 5 dp left margin separating each from the
     * previous tag.
     */
    public static ImageView createTagImageView(Context context) {
        ImageView img = new ImageView(context);
        img.setAdjustViewBounds(true);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(context, 15));
        param.setMargins(DensityUtils.dp2px(context, 5), 0, 0, 0);
        img.setLayoutParams(param);
        return img;
    }


    /**
     * Same 15 dp height as the tag icons but no margin; addLevelTag always puts this view first in
     * the row.
     */
    public static ImageView createLevelImageView(Context context) {
        ImageView img = new ImageView(context);
        img.setAdjustViewBounds(true);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(context, 15));
        img.setLayoutParams(param);
        return img;
    }

    /**
     * Resolves the same level image as setLevelIcon but hands the bitmap to the listener instead
     * of a view. With no rank level model the listener is called at once with a null bitmap;
     * otherwise it is called from the loader's callback only for a valid bitmap, and never when
     * the load yields an invalid one.
     */
    public static void loadLevelBitmap(int level, int gender, final ImageLoader.ImageLoadListener bitmapLoadListener) {
        if (level == 0) {
            level = 1;
        }

        // Captured as final for the callback; it holds the level after the 0-to-1 mapping, so the
        // listener sees 1 when 0 was passed.
        final int tmpLevel = level;

        RankLevelModel lvinfo = RankLevelManager.getInstance().getRankLevel(level);
        if (lvinfo == null) {
            if (bitmapLoadListener != null) {
                bitmapLoadListener.onLoaded(tmpLevel, null);
            }
            return;
        }

        String lvbkg = gender == 1 ? lvinfo.blk : lvinfo.glk;

        String url = ImageUrlBuilder.buildOriginScaleUrl(lvbkg);

        BitmapUtils.loadBitmap(url, new BitmapUtils.BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, String url) {
                if (BitmapUtils.isValidBitmap(bitmap)) {
                    bitmapLoadListener.onLoaded(tmpLevel, bitmap);
                }
            }
        });
    }

    /**
     * Converts cents to whole units with DecimalFormat "0", which rounds half-even: 12345 gives
     * "123", 150 gives "2" and 250 also gives "2". The float division keeps only about seven
     * significant digits, so very large amounts lose precision.
     */
    public static String formatMoneyWhole(int payMoney) {

        return String.valueOf(formatWhole(payMoney / 100f));
    }

    private static String formatWhole(float floadNum) {

        DecimalFormat decimalFormat = new DecimalFormat("0");
        return decimalFormat.format(floadNum);
    }

    /**
     * Same cents conversion with two decimals: 12345 gives "123.45" and 5 gives "0.05". The
     * decimal separator comes from the default locale, so it can be a comma.
     */
    public static String formatMoneyDecimal(int payMoney) {

        return String.valueOf(formatDecimal(payMoney / 100f));
    }

    private static String formatDecimal(float floadNum) {

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(floadNum);
    }

    /**
     * Counts below 10000, including negatives, come back as plain integers. Larger counts are
     * divided by 10000 and printed with wei decimals followed by the localized unit string: 123456
     * with wei 1 gives "12.3" plus the unit. A negative wei returns "".
     */
    public static String formatOnlineCount(int onlineUserNum, int wei) {
        if (wei < 0) {
            return "";
        }
        if (onlineUserNum < 10000) {
            return String.valueOf(onlineUserNum);
        }
        float num = onlineUserNum / 10000.f;
        // The unit string is concatenated into the format pattern itself, so it must not contain a
        // % sign.
        return String.format("%." + wei + "f" + (com.quavatro.cyvozo.base.utils.AppContexts.getString4(R.string.unit_wan)), num);
    }

    /**
     * Resolves a picked image URI to a file path through the MediaStore DATA column, then after a
     * 100 ms delay on handler opens either the string send dialog with the path (type 9) or the
     * crop dialog with the file (any other type). An empty cursor does nothing; an empty path or a
     * missing file shows a toast. Every exception is printed and swallowed.
     */
    public static void cropPickedImage(final Activity context, final Uri data, Handler handler, final int cropImagetype) {


        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            CursorLoader loader = null;

            loader = new CursorLoader(context, data, proj, null, null, null);
            // loadInBackground runs the query synchronously on the calling thread; no loader
            // manager is involved.
            cursor = loader.loadInBackground();
            if (cursor.getCount() <= 0) {
                return;
            }

            cursor.moveToFirst();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            final String realPath = cursor.getString(column_index);
            // A null path makes this constructor throw NullPointerException, which the catch below
            // absorbs; the toast covers only an empty path or a file that does not exist.
            final File file = new File(realPath);


            if (TextUtils.isEmpty(realPath) || !file.exists()) {
                com.quavatro.cyvozo.base.ui.dialog2.ToastUtil.show(com.quavatro.cyvozo.base.utils.AppContexts.getString4(R.string.global_pic_noexsists));
                return;
            }

            if (cropImagetype == 9) {
                // Both dialogs open from handler's looper after the delay, not synchronously
                // inside this call.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showStringSendDialog(context, realPath, 9);
                    }
                }, 100);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showCropDialogDefaultScale(context, file, cropImagetype);
                    }
                }, 100);
            }


        } catch (Exception e) {
            e.printStackTrace();
            return;

        } finally {
            // Runs on every path, including the early returns and the catch, so the cursor is
            // always released.
            IoUtils.closeQuietly(cursor);
        }


    }



    /**
     * 文件是否超过512KB
     */
    private static boolean isFileOverSize(File file) {
        // The threshold is 1024 * 512 = 524288 bytes, and a file of exactly that size already
        // counts as over. A null or missing file keeps length 0 and gives false.
        long pointFileLenth = 0;
        long oneM = 1024 * 512;
        boolean flag = false;
        if (file != null && file.exists()) {
            pointFileLenth = file.length();
        }
        if (pointFileLenth >= oneM) {
            flag = true;
        }
        return flag;

    }

    /**
     * 覆盖写入文件
     *
     * @param filePath 文件路径
     * @param value    字节内容
     * @throws IOException IOException
     */
    public static synchronized void writeBytesToFile(File filePath, byte[] value) throws IOException {
        // An IOException from writeBytes reaches the caller; other failures are only logged. A
        // null value writes nothing.
        try {
            writeBytes(filePath, value, false);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        }
    }

    /**
     * order is passed as FileOutputStream's append flag, so false truncates and rewrites the file.
     * A null value returns without touching the file, and an existing file of 512 KB or more is
     * left as is. An IOException is wrapped in RuntimeException for writeBytesToFile to unwrap;
     * every other exception is only printed, so the caller sees a normal return.
     */
    private static synchronized void writeBytes(File filePath, byte[] value, boolean order) {
        byte[] result = value;
        if (result == null) {
            return;
        }
        if (isFileOverSize(filePath)) {//超过512KB，不写文件了
            return;
        }
        FileOutputStream out = null;
        try {
            if (!filePath.exists()) {
                // createNewFile throws IOException when the parent directory is missing; it then
                // goes through the same wrapping as a write failure.
                filePath.createNewFile();
            }
            out = new FileOutputStream(filePath, order);
            out.write(result);
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // A failure while closing is only printed, so data already written and flushed
                    // counts as success.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Splits the screen width into four columns after removing three gaps of 4 dp each. Density is
     * truncated to int first, so 1.5 counts as 1 and 2.75 as 2. Example: 1080 px at density 3
     * gives 1080 - 4 * 3 * 3 = 1044, then 1044 / 4 = 261 px, with integer division dropping any
     * remainder.
     */
    public static int computeGridItemWidth(Context context) {
        int horizontalPadding = 4;
        int desity = (int) context.getResources().getDisplayMetrics().density;

        int gridWidth = context.getResources().getDisplayMetrics().widthPixels - horizontalPadding * desity * 3;
        gridWidth /= 4;
        return gridWidth;
    }


    /**
     * Opens an image-capture intent whose output is a new MediaStore URI, stored in
     * UserInfoEditActivity.cropImageUri and on the activity before launch. If no activity can
     * handle the intent, the exception is printed and nothing starts, but the URI and its
     * MediaStore row already exist.
     */
    public static void startCameraForUserInfo(CyvoZoBaseActivity activity, int cameraRequest) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(0x00080000);
        Uri uri = createImageCaptureUri();
        UserInfoEditActivity.cropImageUri = uri;
        activity.setImageCaptureUri(uri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);
        try {
            //启动相机
            activity.startActivityForResult(intent, cameraRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void startCameraForLogin(CyvoZoBaseActivity activity, int cameraRequest) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(0x00080000);
        Uri uri = createImageCaptureUri();

        // Here the capture URI goes to the login service instead of a static field, before the
        // camera starts.
        ServiceCenter
                .resolve(LoginService.class)
                .handleDeepLink(uri);
        activity.setImageCaptureUri(uri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);
        try {
            //启动相机
            activity.startActivityForResult(intent, cameraRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as startCameraForUserInfo, except that the URI is stored in
     * UserPhotoActivity.photoUri.
     */
    public static void startCameraForUserPhoto(CyvoZoBaseActivity activity, int cameraRequest) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(0x00080000);
        Uri uri = createImageCaptureUri();
        UserPhotoActivity.photoUri = uri;
        activity.setImageCaptureUri(uri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);
        try {
            //启动相机
            activity.startActivityForResult(intent, cameraRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Base variant: the URI is kept only on the activity.
     */
    public static void startCamera(CyvoZoBaseActivity activity, int cameraRequest) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(0x00080000);
        Uri uri = createImageCaptureUri();
        activity.setImageCaptureUri(uri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);
        try {
            //启动相机
            activity.startActivityForResult(intent, cameraRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a MediaStore title from the external storage root plus tmp_img_, the current millis
     * and .jpg, then inserts a row with only that title. The suffix is appended only when the root
     * does not end with "/"; otherwise the title is the bare root path. Insertion tries external
     * storage first and falls back to internal storage on any exception; an exception from the
     * fallback reaches the caller, and a null result from insert is returned as is.
     */
    private static Uri createImageCaptureUri() {
        String file_name = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!file_name.endsWith("/")) {
            file_name = file_name.concat("/") + "tmp_img_" + String.valueOf(System.currentTimeMillis())
                    + ".jpg";
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.TITLE, file_name);
        Uri imageCaptureUri = null;

        try {
            imageCaptureUri = AppContexts.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } catch (Exception e) {
            // 外部存储不可用时改用内部存储
            IKLog.debug(e.getMessage());
            imageCaptureUri = AppContexts.getApplication().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
        }
        return imageCaptureUri;
    }


    /**
     * Measures text in half-width units: each char whose default-charset encoding takes one byte
     * counts half, every longer one counts one, and the halves round up. Example: "ab中" gives 1 +
     * (2 + 1) / 2 = 2, and "abc" gives (3 + 1) / 2 = 2. Each char is encoded on its own, so the
     * result depends on the platform default charset.
     */
    public static int getDisplayLength(String str) {
        if (TextUtils.isEmpty(str)) return 0;
        int chineseNum = 0;
        int latinNum = 0;


        for (int i = 0; i < str.length(); ++i) {
            String temp = String.valueOf(str.charAt(i));
            byte[] bytes = temp.getBytes();
            if (bytes.length < 2) {
                latinNum += 1;
            } else {
                chineseNum += 1;
            }
        }

        return chineseNum + (latinNum + 1) / 2;
    }

    public static void setGenderIcon(ImageView img_gender, int sex) {
        // Only 1 maps to the male icon; 0 and every other value show the female icon.
        switch (sex) {
            case 1:
                img_gender.setImageResource(R.drawable.global_icon_male);
                break;
            case 0:
            default:
                img_gender.setImageResource(R.drawable.global_icon_female);
                break;
        }
    }

    private static void wakeUpScreen(Context context) {
        // keyguard
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Disables the keyguard through a legacy KeyguardLock, then briefly takes a screen wake
        // lock.
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("unLock");
        keyguardLock.disableKeyguard();

        // wakelock
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock dimWakeLock = powerManager.newWakeLock(268435462, "bright");
        // Release follows acquire at once, so the wake lock is held only for this instant.
        dimWakeLock.acquire();
        dimWakeLock.release();
    }

    /**
     * Returns whether the screen was locked when checked, and wakes it only in that case. Any
     * exception, from the check or the wake-up, is printed and turns the result into false even if
     * the screen was locked.
     */
    public static boolean wakeScreenIfLocked(Context context) {
        boolean isLocked = false;
        try {
            isLocked = ScreenUtils.isScreenLocked(context);
            if (isLocked) {
                wakeUpScreen(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isLocked = false;
        }
        return isLocked;
    }

    /**
     * A null event or view gives false. Only ACTION_DOWN is tested, against the view's rectangle
     * on screen; every other action returns true without any test. Example: a 50 by 40 view at
     * screen position (100, 200) becomes the rect from (100, 200) to (150, 240), so a down at raw
     * (120, 230) is inside and one at (160, 230) is not.
     */
    public static boolean isTouchInsideView(MotionEvent ev, View view) {
        if (view == null || ev == null) {
            return false;
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                final float x = ev.getRawX();
                final float y = ev.getRawY();
                int[] location = new int[2];
                Rect drawing = new Rect();
                view.getLocationOnScreen(location);
                view.getDrawingRect(drawing);
                // offsetTo moves the drawing rect's top-left corner to the screen location,
                // dropping any scroll offset, so it compares with the raw touch coordinates.
                drawing.offsetTo(location[0], location[1]);
                return drawing.contains((int) x, (int) y);
            }

        }
        return true;
    }

    public static void scanMediaFile(final Context context, final String path) {
        // Asks the media scanner, through a broadcast carrying a file URI, to index the file at
        // path; sendBroadcast returns before any scan happens.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static void setGiftIcon(GiftModel gift, SimpleDraweeView img_gift_icon) {
        // Does nothing unless both gift and view are non-null; the gift image path is made
        // absolute and loaded through the default cache.
        if (gift != null && img_gift_icon != null) {
            String url = ImageUrlBuilder.toAbsoluteUrl(gift.image);
            ImageLoader.loadImage(img_gift_icon, url, ImageRequest.CacheChoice.DEFAULT, true);
        }
    }

    /**
     * Expected phone number length by area code: +86 gives 11; +81, +1 and +886 give 10; +61 gives
     * 9; and +852 or any other code, including null, gives 8. The constant-first equals keeps a
     * null code from throwing.
     */
    public static int getPhoneLengthForArea(String area_code) {
        int lengthLimit = 10;
        if ("+86".equals(area_code)) {
            lengthLimit = 11;
        } else if ("+81".equals(area_code)) {

            lengthLimit = 10;
        } else if ("+1".equals(area_code)) {

            lengthLimit = 10;
        } else if ("+61".equals(area_code)) {

            lengthLimit = 9;
        } else if ("+852".equals(area_code)) {

            lengthLimit = 8;
        } else if ("+886".equals(area_code)) {

            lengthLimit = 10;
        } else {

            lengthLimit = 8;
        }

        return lengthLimit;
    }

    /**
     * Same table as getPhoneLengthForArea, except that an unknown or null code keeps the initial
     * 11 instead of falling to 8.
     */
    public static int getPhoneLengthForAreaStrict(String area_code) {
        int lengthLimit = 11;
        if ("+86".equals(area_code)) {
            lengthLimit = 11;
        } else if ("+81".equals(area_code)) {

            lengthLimit = 10;
        } else if ("+1".equals(area_code)) {

            lengthLimit = 10;
        } else if ("+61".equals(area_code)) {

            lengthLimit = 9;
        } else if ("+852".equals(area_code)) {

            lengthLimit = 8;
        } else if ("+886".equals(area_code)) {

            lengthLimit = 10;
        }

        return lengthLimit;
    }

    /**
     * Puts str on the clipboard as plain-text ClipData when AndroidConfig.aboveHoneycomb is set,
     * otherwise through the legacy setText, and then always toasts the copy-success message.
     */
    @SuppressLint("NewApi")
    public static void copyTextToClipboard(Context context, String str) {

        if (AndroidConfig.aboveHoneycomb) {
            ClipData clip = ClipData.newPlainText("simple text", str);
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        } else {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(str);
        }

        ToastUtil.show(AppContexts.getString4(R.string.global_copy_to_clipboard_success));
    }

    /**
     * Same clipboard write as copyTextToClipboard; the toast uses the id-specific success message
     * instead.
     */
    @SuppressLint("NewApi")
    public static void copyIdToClipboard(Context context, String str, boolean isThrough) {

        if (AndroidConfig.aboveHoneycomb) {
            ClipData clip = ClipData.newPlainText("simple text", str);
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        } else {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(str);
        }

        ToastUtil.show(AppContexts.getString4(R.string.global_copy_to_clipboard_success_id));
    }

    /**
     * 调用统一跳转处理器
     */
    public static void openLink(Context context, String url, String eid) {
        LinkRouter.openLink(context, url, eid);
    }

    /**
     * Runs CacheDirs.clearCache in doInBackground2 between two listener calls, onClearStart before
     * the work and onClearFinish after it, in that order. cacheClearListener must be non-null,
     * since both hooks call it without a check.
     */
    public static void clearCache(final UserSettingView.ClearCacheCallback cacheClearListener) {

        AsyncTask<Void, Object, Void> clearCacheTask = new AsyncTask<Void, Object, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                cacheClearListener.onClearStart();
            }

            @Override
            public Void doInBackground2(Void... voids) {
                CacheDirs.clearCache();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                cacheClearListener.onClearFinish();
            }
        };

        clearCacheTask.execute2();
    }

    /**
     * Writes area_code to the uid's user file, overwriting it. When NetworkState.isCheckRequired
     * is true, the write happens only while the network is available; otherwise it always happens.
     * An empty area_code does nothing, and the RuntimeException that wraps a write IOException is
     * printed and swallowed.
     */
    public static void savePhoneNumber(String area_code, int uid) {
        if (!TextUtils.isEmpty(area_code)) {
            try {

                if (NetworkState.isCheckRequired()) {
                    if (NetworkState.isAvailable()) {
                        String path = DataConverter.getUserFilePath(uid);
                        writeStringToFile(path, area_code);
                    }
                } else {
                    String path = DataConverter.getUserFilePath(uid);
                    writeStringToFile(path, area_code);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes the uid's user file path behind the same network gate as savePhoneNumber; a
     * RuntimeException from the path lookup or the delete is printed and swallowed.
     */
    public static void deleteUserFiles(int uid) {
        try {

            if (NetworkState.isCheckRequired()) {
                if (NetworkState.isAvailable()) {
                    String path = DataConverter.getUserFilePath(uid);
                    FileUtils2.deletePath(path);
                }
            } else {
                String path = DataConverter.getUserFilePath(uid);
                FileUtils2.deletePath(path);
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without any check when READ_PHONE_STATE is not granted. With the permission, a
     * device id equal to a fixed value, a model name of sdk or google_sdk, or a positive
     * FindEmulator check marks an emulator. Any exception leaves the result false.
     */
    public static boolean isEmulator(Context context) {
        boolean isEmulator = false;
        //检查 READ_PHONE_STATE 权限
        int permissionCheck = ActivityCompat.checkSelfPermission(com.quavatro.cyvozo.base.utils.AppContexts.getAppContext(), Manifest.permission.READ_PHONE_STATE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                String imei = tm.getDeviceId();

                if (imei != null && imei.equals("000000000000000")) {
                    isEmulator = true;
                } else {
                    if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk") || FindEmulator.isEmulator()) {
                        isEmulator = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isEmulator;
    }

    /**
     * Builds the platform separator, own uid, separator, chat contact id and a trailing separator;
     * the contact id is "0" when no chat user is set. Example: own uid 42 chatting with user 7
     * gives "/42/7/".
     */
    public static String getUserContactPath() {
        String contactid = "0";
        UserModel user = ImChatManager.getInstance().getChatUser();
        if (user != null) {
            contactid = user.id + "";
        }

        String myid = UserManager.getInstance().getUid() + ""; //自己id
        return File.separator + myid + File.separator + contactid + File.separator;
    }

    /**
     * Empty content returns false without touching the file. Otherwise missing parent directories
     * are created, the file is overwritten and true is returned. An IOException is rethrown
     * wrapped in RuntimeException, and the writer is closed quietly on every path.
     */
    private static boolean writeStringToFile(String filePath, String content) {
        FileWriter fileWriter = null;
        boolean isOk = false;
        if (!TextUtils.isEmpty(content)) {
            try {
                FileUtils2.mkdirsForFile(filePath);
                fileWriter = new FileWriter(filePath, false);
                fileWriter.write(content);
                isOk = true;
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred.", e);
            } finally {
                CloseUtils.closeQuietly(fileWriter);
            }
        }
        return isOk;
    }

    public static void setPrivilegeIcon(ImageView imageView, PrivilegeModel privilege_info) {
    }

    /**
     * Wraps an http or https URL in the fixed scale-proxy request with w=600, h=600, s=100 and
     * t=4. Null or empty input, any URL not starting with http, and a URL that already begins with
     * the proxy prefix come back unchanged, so a second call on the result gives the same value.
     */
    public static String buildScaledPortraitUrl(String originalUrl) {

        if (io.netty.util.internal.StringUtil.isNullOrEmpty(originalUrl)) {
            return originalUrl;
        }

        if (!originalUrl.startsWith("http")) {
            return originalUrl;
        }

        String mUrl = "http://imagescale.example/imageproxy2/dimgm/scaleImage?";

        if (originalUrl.startsWith(mUrl)) {
            return originalUrl;
        }


        StringBuilder sb = new StringBuilder();
        sb.append("http://imagescale.example/imageproxy2/dimgm/scaleImage?");
        sb.append("url=");
        try {
            // The whole original URL becomes one query value, so its ':' and '/' turn into %3A and
            // %2F and a space into '+'.
            sb.append(URLEncoder.encode(originalUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return originalUrl;
        }
        sb.append("&w=600&h=600");
        sb.append("&s=100");
        sb.append("&t=4");
        return sb.toString();
    }

    /**
     * 在最大行数，最大宽度的范围限制下，省略字符显示文本
     */
    public static CharSequence ellipsizeText(CharSequence text, TextPaint paint, int maxLine, int maxWidth) {

        // Lays text out at maxWidth. If the text needs more than maxLine lines, it keeps
        // everything before the ellipsis point of the last allowed line; otherwise it keeps the
        // whole text. No ellipsis character is appended, and because the result is rebuilt as a
        // String it carries no spans. Null or empty text gives "".
        if (text == null) {
            return "";
        }
        if(TextUtils.isEmpty(text.toString())){
            return  "";
        }
        android.text.StaticLayout layout = new android.text.StaticLayout(text, paint, maxWidth, android.text.Layout.Alignment.ALIGN_NORMAL, 1F, 0F, true);
        int end = -1;
        // A literal backslash, the letter u and four hex digits: the form toUnicodeEscaped gives
        // the high surrogate 0xD83D. The doubled backslash keeps Java from reading it as an
        // escape.
        String subStrongGap = "\\ud83d";
        // maxLine must be at least 1 on this path, since the start of line maxLine - 1 is read.
        if (layout.getLineCount() > maxLine) {
            int start = layout.getLineStart(maxLine - 1);

            CharSequence lastLineText = text.subSequence(start, text.length());
            // A one-element array lets the anonymous callback write a value that the enclosing
            // method then reads.
            final int[] range = {0};

            TextUtils.ellipsize(lastLineText, paint, maxWidth, TextUtils.TruncateAt.END, false, new TextUtils.EllipsizeCallback() {
                @Override
                public void ellipsized(int start, int end) {
                    range[0] = start;
                }
            });


            end = start + range[0];

        }

        // The kept prefix is escaped into one token per char, so a trailing high surrogate can be
        // found by a plain text match.
        String subStrong = toUnicodeEscaped((end == -1 ? text : text.subSequence(0, end)).toString());

        // When the kept prefix ends with that surrogate, its low half was cut away, so the token
        // is dropped and no unpaired high surrogate reaches the result.
        if (subStrong.contains(subStrongGap) && subStrong.endsWith(subStrongGap)) {
            int lastGapIndex = subStrong.lastIndexOf(subStrongGap);
            subStrong = subStrong.substring(0, lastGapIndex);

        }

        return fromUnicodeEscaped(subStrong);

    }

    /**
     * Writes each char as a backslash, the letter u and lowercase hex with no zero padding, so 'A'
     * (0x41) gives a token ending in 41 and 0x4E2D one ending in 4e2d. A surrogate pair becomes
     * two tokens. An empty string gives "", and a null throws.
     */
    public static String toUnicodeEscaped(String string) {
        StringBuffer unicode = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            unicode.append("\\u" + Integer.toHexString(ch));

        }
        return unicode.toString();
    }

    /**
     * Reverses toUnicodeEscaped. Splitting on the regex for a literal backslash-u marker leaves an
     * empty first piece, which the loop skips by starting at index 1, and each later piece is
     * parsed as hex into one char. Text before the first marker is dropped, and a piece that is
     * not pure hex throws NumberFormatException. Example: the tokens for 41 and 4e2d split into
     * "", "41" and "4e2d" and become "A" followed by char 0x4E2D.
     */
    public static String fromUnicodeEscaped(String unicode) {
        StringBuffer string = new StringBuffer();
        String[] hex = unicode.split("\\\\u");
        for (int i = 1; i < hex.length; i++) {
            int data = Integer.parseInt(hex[i], 16);
            string.append((char) data);
        }

        return string.toString();
    }



    /**
     * The same as isFollowed.
     */
    public static boolean isFollowingRelation(String relation) {
        return isFollowed(relation);
    }

    /**
     * The same as getMutualRelation.
     */
    public static String updateRelation(String relation, boolean isFollowing) {
        return getMutualRelation(relation, isFollowing);
    }

    /**
     * The same as setFollowButtonStyle.
     */
    public static void setFollowButton(Button button, boolean isFollowing, String relation) {
        setFollowButtonStyle(button, isFollowing, relation);
    }

    /**
     * The same as startCameraForUserPhoto: the album's photo is taken by the camera.
     */
    public static void takePhoto(CyvoZoBaseActivity activity, int requestCode) {
        startCameraForUserPhoto(activity, requestCode);
    }

    /**
     * The same as buildScaledPortraitUrl.
     */
    public static String buildPortraitUrl(String originalUrl) {
        return buildScaledPortraitUrl(originalUrl);
    }

    /**
     * The same as setVerifyTags.
     */
    public static void showVerifyLabels(List<UserModel.VerifyInfo> verifyInfoList, ViewGroup tagLayout, int level, int gender) {
        setVerifyTags(verifyInfoList, tagLayout, level, gender);
    }
}
