/*
 * Builds the device-adaptation request URL. The base address is followed by dev_model from
 * Build.MODEL, then cpu_info from Build.HARDWARE, each query-encoded, then a fixed min_sdk_ver=1,
 * joined with "&".
 */
package com.quavatro.meelivevideo.device_adapt;

import android.os.Build;

import java.net.URLEncoder;

/**
 * 设备适配 请求串
 */
public class AdaptReqPram {

    private String REQUEST_URL = "http://adapt.example/api/sdk/info?";


    public String getRequestUrl() {
        String url = REQUEST_URL;

        url += getDevModel()
                + "&"
                + getCpuInfo()
                + "&"
                + "min_sdk_ver=" + 1;

        return url;
    }


    private String getCpuInfo() {
        String ret = "";
        String cpu_info = Build.HARDWARE;//android.os.Build.HARDWARE
        ret += "cpu_info=" + toURLEncoded(cpu_info);
        return ret;
    }


    private String getDevModel() {
        String ret = "";
        String dev_model = Build.MODEL;//android.os.Build.MODEL
        ret += "dev_model=" + toURLEncoded(dev_model);

        return ret;
    }


    /**
     * 按查询参数编码
     */
    private String toURLEncoded(String value) {
        // A null or empty value gives an empty parameter, so the query reads
        // "dev_model=&cpu_info=...".
        if (value == null || value.equals("")) {
            return "";
        }

        try {
            // The bytes use the default charset and are re-read as UTF-8 before URLEncoder turns
            // spaces into "+" and escapes other reserved characters. Any exception yields an empty
            // value.
            String str = new String(value.getBytes(), "UTF-8");
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
        }

        return "";
    }
}
