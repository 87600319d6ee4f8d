/*
 * Sets an ImageView to a gender drawable chosen from a numeric sex code.
 */
package com.quavatro.cyvozo.business.audio.gender;

import android.widget.ImageView;

import com.quavatro.cyvozo.R;

/**
 * 性别图标设置
 */

public class GenderIconHelper {

    public static void setGenderIcon(ImageView imageView, int sex) {
        // Code 0 shows the female icon and 1 the male icon.
        switch (sex) {
            case 0:
                imageView.setImageResource(R.drawable.global_dynamic_female);
                break;
            case 1:
                imageView.setImageResource(R.drawable.global_dynamic_male);
                break;
            // Any other value, such as -1 or 2, falls back to the female icon.
            default:
                imageView.setImageResource(R.drawable.global_dynamic_female);
                break;
        }
    }
}
