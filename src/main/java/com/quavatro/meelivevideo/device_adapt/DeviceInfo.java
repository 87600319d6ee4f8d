/*
 * Builds "key=value" fragments that describe the device for a request query string. Each value
 * comes from the CPU hardware, the toolkit's hardware string or the build model, and goes through
 * one shared UTF-8 URL encoder.
 */
package com.quavatro.meelivevideo.device_adapt;

import android.os.Build;

import com.quavatro.meelivevideo.CpuInfo;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import java.net.URLEncoder;

public class DeviceInfo {


    static String getCpuInfo() {
        String strReq = "cpu_info=" + toURLEncoded(CpuInfo.getInstance().getHardware());
        strReq = strReq += "";
        return strReq;
    }

    static String getGPUArch() {
        return "req_gpu_arch=" + toURLEncoded(SDKToolkit.getHardwareString());
    }

    static String getUA() {
        // Manufacturer and model are trimmed and joined with no separator, so "Acme " and " X 1"
        // give "AcmeX 1", which is encoded as "AcmeX+1".
        return "req_ua=" + toURLEncoded(Build.MANUFACTURER.trim() + Build.MODEL.trim());
    }

    static String getDevModel() {
        return "dev_model=" + toURLEncoded(Build.MODEL);
    }

     static String getReqDevModel(){
        return "req_dev_model=" + toURLEncoded(Build.MODEL);
    }

    private static String toURLEncoded(String value) {
        // Null or empty input yields an empty value, so callers get "key=" rather than "key=null";
        // an encoding exception also ends in an empty string.
        if (value == null || value.equals("")) {
            return "";
        }

        try {
            String str = new String(value.getBytes(), "UTF-8");
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
