/*
 * Turns a JSON status string into a LivePublishStatusModel and maps resolution codes to
 * width*height strings. parsePushStatus acts only when the root object's keyname, lower-cased, is
 * multimediasendbitrate. It then parses the nested JSON held as a string in value, adds device
 * model, app version and OS version fields, deserializes the result with Gson and stores the
 * enriched JSON text on the model. Any other keyname, a blank keyname or value, or a failure
 * anywhere yields null, with failures logged.
 */
package com.quavatro.cyvozo.business.room.debuglive;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.DeviceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.mechanism.config.AppConfig2;
import com.quavatro.cyvozo.mechanism.log.model.LivePublishStatusModel;

public class LiveStatusParser {
    private static final String TAG = "a";
    public static LivePublishStatusModel parsePushStatus(String strValue) {
        LivePublishStatusModel livePublishStatusModel = null;
        try {
            JsonParser parser = new JsonParser();
            // getAsJsonObject throws for arrays, primitives or JSON null, for example on empty
            // input; the catch below turns that into a null result.
            JsonObject rootObj = parser.parse(strValue).getAsJsonObject();
            if (rootObj != null && rootObj.has("keyname")) {
                String keyname = rootObj.get("keyname").getAsString();
                if (StringUtils.isBlank(keyname)) {
                    return livePublishStatusModel;
                }
                // Lower-casing makes the match case-insensitive, so MultimediaSendBitrate matches
                // too.
                keyname = keyname.toLowerCase();
                Gson gson = new Gson();
                if ("multimediasendbitrate".equals(keyname) && rootObj.has("value")) {
                    String value = rootObj.get("value").getAsString();
                    if (!StringUtils.isBlank(value)) {
                        // value is itself a JSON document encoded as a string, so it is parsed a
                        // second time.
                        JsonObject valueObj = parser.parse(value).getAsJsonObject();
                        //获取机型
                        valueObj.addProperty("device_identifier", AppConfig2.deviceModel);
                        //获取客户端版本
                        valueObj.addProperty("client_version", DeviceUtils.getVersionName(ResourceUtils.getContext()));
                        //获取系统版本
                        valueObj.addProperty("os_version", "android_" + Integer.toString(Build.VERSION.SDK_INT));
                        livePublishStatusModel = gson.fromJson(valueObj, LivePublishStatusModel.class);
                        if (livePublishStatusModel != null && valueObj != null) {
                            // The stored text includes the three added fields, not just the
                            // original value.
                            livePublishStatusModel.setMultimediaSendBitrateJson(valueObj.toString());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Catching Throwable also covers non-string values and null input; the raw input is
            // logged next to the message.
            Logger.error(e.getMessage() + "--str--" + strValue);
        }
        return livePublishStatusModel;
    }


    /**
     * Maps "0", "1" and "2" to "368*640", "448*800" and "576*1024"; null, empty or any other code
     * gives an empty string.
     */
    public static String resolutionToSize(String resolution) {
        if (TextUtils.isEmpty(resolution)) {
            return "";
        }
        String size = "";
        switch (resolution) {
            case "0":
                size = "368*640";
                break;
            case "1":
                size = "448*800";
                break;
            case "2":
                size = "576*1024";
                break;
            default:
                break;
        }
        return size;
    }
}
