/*
 * Keeps the last reported push parameters in a lazily created singleton. update copies bitrate,
 * encoder and the enriched JSON from a LivePublishStatusModel and, when the resolution code maps
 * to a known size, splits that size into width and height. The numeric fields start at -1 until
 * the first update. Width and height keep their previous values when the code is unknown.
 */
package com.quavatro.cyvozo.business.room.debuglive;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.text.TextUtils;

import com.quavatro.cyvozo.mechanism.log.model.LivePublishStatusModel;

/**
 * 盛装本次推流日志上报的数据。在接收到LivePublishStatusModel的时候赋值。
 */
public class PushStatusHolder {
    private static volatile PushStatusHolder instance;
    private int width = -1;
    private int height = -1;
    private int bitrate = -1;
    private int encoder = -1;

    private String multimediaSendBitrateJson;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getEncoder() {
        return encoder;
    }

    public static PushStatusHolder getInstance() {
        if (instance == null) {
            synchronized (PushStatusHolder.class) {
                if (instance == null) {
                    instance = new PushStatusHolder();
                }
            }
        }
        return instance;
    }

    public String getMultimediaSendBitrateJson() {
        return multimediaSendBitrateJson;
    }

    public void update(LivePublishStatusModel livePublishStatusModel) {
        // A null model leaves every stored value untouched.
        if (livePublishStatusModel == null) {
            return;
        }
        try {
            String strResolution = LiveStatusParser.resolutionToSize(livePublishStatusModel.getResolution());
            // For code "1" the size is "448*800", index is 3, so width parses "448" and height
            // parses "800"; an empty size gives -1 and both are skipped.
            int index = strResolution.indexOf("*");
            if (index > 0) {
                if (!TextUtils.isEmpty(LiveStatusParser.resolutionToSize(livePublishStatusModel.getResolution()))) {
                    width = Integer.parseInt(strResolution.substring(0,index));
                    height = Integer.parseInt(strResolution.substring(index + 1,strResolution.length()));
                }

            }
            bitrate = livePublishStatusModel.getBitrate();
            encoder = livePublishStatusModel.getEncoder();
            multimediaSendBitrateJson = livePublishStatusModel.getMultimediaSendBitrateJson();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
