/*
 * Static helpers for room screens. It plays a bounce animation, turns whr or ah URL query values
 * into a screen-fraction ValueFlag, and reads single fields from a CommonAction's ext_info JSON.
 * It also takes an open_h5 URL from the first click entry and forwards socket messages to the H5
 * JS bridge. Each ext_info getter parses the JSON again, and on any Throwable logs it and returns
 * a default. A full-screen flag and an ext-info string are held in static fields shared by all
 * callers, with no synchronization.
 */
package com.quavatro.cyvozo.business.room.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.entity.CommonActionClick;
import com.quavatro.cyvozo.business.room.entity.roomparam.CommonAction;
import com.quavatro.cyvozo.business.room.model.ValueFlag;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.impl.InKeJsApiManager;

import java.util.List;

import org.json.JSONObject;

public class RoomUtils {

    /**
     * Only written and read through setExtInfo and getExtInfo; it is not used by the ext_info
     * getters, which read from the CommonAction.
     */
    private static String extInfo;

    public static void playBounceAnimation(View view) {
        // The five keyframes spread evenly over 500 ms, so each step is 125 ms. Scale rises to
        // 1.2, returns to 1, drops to 0.8 and ends at 1. Alpha stays at 1 until it dips to 0.5 at
        // the fourth keyframe.
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 1f, 1f, 0.5f, 1f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f, 0.8f, 1f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f, 0.8f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha, pvhScaleX, pvhScaleY);
        objectAnimator.setDuration(500);

        objectAnimator.start();
    }

    /**
     * Returns enabled true and amount 1.0 unless whr or ah parses. Each amount is a fraction of
     * screen height capped at 1.0. For whr, on a 1080x1920 screen whr 1 gives 1080 * 1 / 1920 =
     * 0.5625. For ah, the dp value converted to px is divided by height, so 960 px on a 1920 px
     * screen gives 0.5. ah is read second, so it overrides whr when both parse.
     */
    public static ValueFlag parseRoomParams(String url) {
        ValueFlag valueFlag = new ValueFlag();
        Point screenSize = new Point();
        // "window" is the value of Context.WINDOW_SERVICE.
        WindowManager wm = (WindowManager) ResourceUtils.getAppContext().getSystemService("window");
        Display display = wm.getDefaultDisplay();
        display.getSize(screenSize);
        boolean isFullScreen = true;
        double amount = 1.0;
        String whr = Uri.parse(url).getQueryParameter("whr");
        String ah = Uri.parse(url).getQueryParameter("ah");
        if (!TextUtils.isEmpty(whr)) {
            try {
                //解析whr
                double temp = Double.parseDouble(whr);
                // whr is applied to screen width, so the result is the height implied by that
                // ratio over the full screen height.
                amount = screenSize.x * temp / screenSize.y;
                if (amount >= 1.0) {
                    amount = 1.0;
                }
                // Reached only after a successful parse, so a malformed whr leaves full screen on
                // and amount unchanged.
                isFullScreen = false;
            } catch (Throwable e) {
                Logger.error("", e);
            }
        }
        if (!TextUtils.isEmpty(ah)) {
            try {
                //解析ah
                int temp = Integer.parseInt(ah);
                int mItemWidth = DensityUtils.dip2px(ResourceUtils.getContext(), temp);
                amount = mItemWidth / (double) screenSize.y;
                if (amount >= 1.0) {
                    amount = 1.0;
                }
                // If whr succeeded but ah fails to parse, the whr amount and the non-full-screen
                // state are kept.
                isFullScreen = false;
            } catch (Throwable e) {
                Logger.error("", e);
            }
        }
        // enabled reports full screen; it is false whenever either parameter parsed.
        valueFlag.enabled = isFullScreen;
        valueFlag.amount = amount;

        return valueFlag;
    }

    /**
     * Returns null when the action or ext_info is missing, the JSON is invalid, or sw_icon_new is
     * absent, because every such case throws and is caught.
     */
    public static String getSwIcon(CommonAction action) {
        String sw_icon = null;
        try {

            String ext_info = action.getExt_info();
            JSONObject jsonObject = new JSONObject(ext_info);
            sw_icon = jsonObject.getString("sw_icon_new");

        } catch (Throwable e) {
            Logger.error("", e);
        }
        return sw_icon;
    }

    /**
     * Only the first click entry is looked at. Its c value is returned only when its t is exactly
     * "open_h5", otherwise null. action itself must not be null, because nothing here catches
     * that.
     */
    public static String getOpenH5Url(CommonAction action) {
        String url = null;
        List<CommonActionClick> click = action.getClick();
        CommonActionClick commonActionClick = null;
        if (click != null && click.size() > 0) {
            commonActionClick = click.get(0);
        }
        if (commonActionClick != null) {
            if ("open_h5".equals(commonActionClick.getT())) {
                url = commonActionClick.getC();
            }
        }
        return url;
    }

    /**
     * Falls back to 0 when plugin_id cannot be read, so 0 cannot be told apart from a real id of
     * 0.
     */
    public static int getPluginId(CommonAction action) {
        int plugin_id = 0;
        try {
            String ext_info = action.getExt_info();
            JSONObject jsonObject = new JSONObject(ext_info);
            plugin_id = jsonObject.getInt("plugin_id");
        } catch (Throwable e) {
            Logger.error("", e);
        }
        return plugin_id;
    }

    /**
     * Same pattern as getPluginId, with sw_cd_time and a default of 0.
     */
    public static int getSwCdTime(CommonAction action) {
        int sw_cd_time = 0;
        try {
            String ext_info = action.getExt_info();
            JSONObject jsonObject = new JSONObject(ext_info);
            sw_cd_time = jsonObject.getInt("sw_cd_time");
        } catch (Throwable e) {
            Logger.error("", e);
        }
        return sw_cd_time;
    }

    /**
     * Same pattern, with act_cd_time and a default of 0.
     */
    public static int getActCdTime(CommonAction action) {
        int act_cd_time = 0;
        try {
            String ext_info = action.getExt_info();
            JSONObject jsonObject = new JSONObject(ext_info);
            act_cd_time = jsonObject.getInt("act_cd_time");
        } catch (Throwable e) {
            Logger.error("", e);
        }
        return act_cd_time;
    }

    public static int getStatus(CommonAction action) {
        // Defaults to -1 rather than 0, so a missing or unreadable status is distinguishable from
        // a status of 0.
        int status = -1;
        try {
            String ext_info = action.getExt_info();
            JSONObject jsonObject = new JSONObject(ext_info);
            status = jsonObject.getInt("status");
        } catch (Throwable e) {
            Logger.error("", e);
        }
        return status;
    }

    /**
     * Returns null when awake_h5 is absent or ext_info cannot be parsed.
     */
    public static String getAwakeH5Url(CommonAction action) {
        String awake_h5 = null;
        try {
            String ext_info = action.getExt_info();
            JSONObject jsonObject = new JSONObject(ext_info);
            awake_h5 = jsonObject.getString("awake_h5");
        } catch (Throwable e) {
            Logger.error("", e);
        }
        return awake_h5;
    }

    /**
     * A process-wide flag set only by setFullScreen; parseRoomParams does not change it.
     */
    private static boolean fullScreen = false;

    public static void setFullScreen(boolean fs) {
        fullScreen = fs;
    }

    public static boolean isFullScreen() {
        return fullScreen;
    }

    public static String getExtInfo() {
        return extInfo;
    }

    public static void setExtInfo(String ext_info) {
        extInfo = ext_info;
    }

    /**
     * Null or empty input sends nothing. Otherwise the text is wrapped as {"msg": us} and sent
     * under the event name "NativeSocketMsg". The callback only logs a non-null reply, and any
     * exception while building or sending is logged and not rethrown.
     */
    public static void sendNativeSocketMsg(String us) {
        try {
            if (!TextUtils.isEmpty(us)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", us);
                InKeJsApiManager.getInstance().sendMessageToJs("NativeSocketMsg", jsonObject, new InKeH5Service.InKeNativeJsRespCallback() {
                    @Override
                    public void response(Object result) {
                        if (result != null) {
                            Logger.debug("mytest", "result:" + result.toString());
                        }
                    }
                });
            }
        } catch (Throwable e) {
            Logger.error("", e);
        }
    }

}
