/*
 * Serializable snapshot of one CPU core's maximum, minimum and current frequency. toString renders
 * the three ints as a JSON object keyed maxFreq, minFreq and curFreq; any JSONException is logged
 * and the partly filled object is still returned.
 */
package com.quavatro.cyvozo.monitor.model.cpu;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CpuCore implements Serializable {

    public int  maxFreq;
    public int  minFreq;
    public int  curFreq;

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("maxFreq", maxFreq);
            jsonObject.put("minFreq", minFreq);
            jsonObject.put("curFreq", curFreq);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject.toString();
    }

}
