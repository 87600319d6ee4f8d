/*
 * Small text helpers for gift UI: colouring and resizing part of a TextView's text, reading a
 * formatted string resource, a length check on colour strings, and picking a file suffix by
 * resource type.
 */
package com.cyvozo.gift.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.text.TextUtil;

public class GiftTextUtils {
    public static final String TAG = GiftTextUtils.class.getSimpleName();

    /**
     * Styles characters from startIndex up to but not including endIndex, and when
     * isOffsetTextSize is set also sizes them to textDiffSize sp in pixels. The colour span is
     * exclusive-inclusive, so text inserted right after endIndex takes the colour too.
     */
    public static void setColoredText(Context context, TextView textView, String str, int startIndex, int endIndex, int color, boolean isOffsetTextSize, int textDiffSize) {
        SpannableString spannableString = new SpannableString(str);
        if (isOffsetTextSize) {
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.spToPx(context, textDiffSize)),
                    startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Returns the empty string when context is null rather than throwing.
     */
    public static String getString2(Context context, int resId, Object... args) {
        String string = "";
        if (context != null) {
            string = context.getResources().getString(resId, args);
        }
        return string;
    }

    /**
     * Checks only the length, 7 or 9 characters as in #RRGGBB and #AARRGGBB; the characters
     * themselves are not checked.
     */
    public static boolean isValidColor(String colour) {
        boolean isValid = false;
        if (!TextUtil.isEmpty((CharSequence) colour)) {
            if (colour.length() == 9) {
                isValid = true;
            } else if (colour.length() == 7) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Type 6 maps to .svga; every other value, unknown ones included, maps to .zip.
     */
    public static String getFileSuffix(int type) {
        String suffix = ".zip";
        if (type == 6) {
            suffix = ".svga";
        }
        return suffix;
    }
}
