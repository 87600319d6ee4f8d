/*
 * Keeps a colour as three int channels, red (255, 0, 0) by default, and gives it as an array, a
 * "#rrggbb" string or an Android colour int.
 */
package com.quavatro.cyvozo.business.room.ui.bean;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.io.Serializable;

public class HeartColor implements Serializable {

    public int R = 255;
    public int G = 0;
    public int B = 0;
    private int[] rgb;

    /**
     * One array is reused and refilled on each call, so an array returned earlier changes when the
     * channels change.
     */
    public int[] getRgb() {
        if (rgb == null) {
            rgb = new int[3];
        }
        rgb[0] = R;
        rgb[1] = G;
        rgb[2] = B;
        return rgb;
    }

    @Override
    public String toString() {
        String red = Integer.toHexString(R);
        String green = Integer.toHexString(G);
        String blue = Integer.toHexString(B);

        // Each channel is padded to two hex digits: R=255, G=0, B=10 gives "#ff000a".
        if (red.length() == 1) {
            red = "0" + red;
        }

        if (green.length() == 1) {
            green = "0" + green;
        }

        if (blue.length() == 1) {
            blue = "0" + blue;
        }

        return "#" + red + green + blue;
    }

    @ColorInt
    public int getColorInt() {
        String color = this.toString();

        int colorResult = 0;
        if (!StringUtils.isEmpty(color)) {
            try {
                // A channel outside 0–255 gives a string parseColor rejects, and the caught
                // exception leaves the result 0.
                colorResult = Color.parseColor(color);
            } catch (Exception ignore) {
            }
        }
        return colorResult;
    }


}
