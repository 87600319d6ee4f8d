/*
 * Record of one detected UI block, which toString renders as a JSON object with activity,
 * recordTime, score and skipFrameRate.
 */
package com.quavatro.cyvozo.monitor.model.block;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockModel {

    /**
     * 触发界面卡顿的页面名称
     */
    public String activity;
    /**
     * 触发界面卡顿分数
     */
    public long score;
    /**
     * 跳过帧率
     */
    public double skipFrameRate;

    public long recordTime;

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity", activity);
            jsonObject.put("recordTime", recordTime);
            jsonObject.put("score", score);
            // JSONObject rejects a NaN or infinite double. The exception is caught, so that key is
            // left out of the output.
            jsonObject.put("skipFrameRate", skipFrameRate);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject.toString();
    }

}
