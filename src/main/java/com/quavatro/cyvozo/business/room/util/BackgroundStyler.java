/*
 * Builds rounded backgrounds and selector text colors for TextViews and Views from color
 * resources, color strings or comma-separated decimal components. applyBackground pairs
 * createBackground with createColorList, so an index into the colorIds palette gives an outlined
 * look when unselected and a filled look when selected. The other apply methods build one
 * GradientDrawable and pass it to setBackground, which uses setBackgroundDrawable below API 16
 * (Jelly Bean) and setBackground otherwise. parseColorString turns "r,g,b,a" strings into ARGB
 * ints for the side-rounded and gradient variants.
 */
package com.quavatro.cyvozo.business.room.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

import java.util.ArrayList;

public class BackgroundStyler {

    /**
     * Palette of 15 color resources; valid indexes are 0 to 14, and getColorCount reports this
     * length to callers.
     */
    private static int[] colorIds = {R.color.inke_color_501, R.color.inke_color_502,
        R.color.inke_color_503, R.color.inke_color_504, R.color.inke_color_505,
        R.color.inke_color_506, R.color.inke_color_507, R.color.inke_color_508,
        R.color.inke_color_509, R.color.inke_color_510, R.color.inke_color_511,
        R.color.inke_color_512, R.color.inke_color_513, R.color.inke_color_514,
        R.color.inke_color_515};

    /**
     * Returns null for an index outside the palette; cornerRadius is already in pixels. When
     * unselected, the fill is inke_color_29 with a 0.5dp stroke in the palette color; when
     * selected, the fill is the solid palette color.
     */
    private static StateListDrawable createBackground(int colorIdIndex, int cornerRadius) {

        if (colorIdIndex < 0 || colorIdIndex >= colorIds.length) {
            return null;
        }

        StateListDrawable action = new StateListDrawable();
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getColor(R.color.inke_color_29));
        shape.setCornerRadius(cornerRadius);
        shape.setStroke(DensityUtils.dpToPx(ResourceUtils.getAppContext(), 0.5f), getColor(colorIds[colorIdIndex]));

        // A negated attribute matches only when that state is absent, so the two entries are
        // mutually exclusive.
        action.addState(new int[]{-android.R.attr.state_selected}, shape);

        shape = new GradientDrawable();
        shape.setColor(getColor(colorIds[colorIdIndex]));
        shape.setCornerRadius(cornerRadius);

        action.addState(new int[]{android.R.attr.state_selected}, shape);
        return action;
    }

    /**
     * When selected, the text uses inke_color_12; otherwise it uses the palette color, and
     * out-of-range indexes give null.
     */
    private static ColorStateList createColorList(int colorIdIndex) {

        if (colorIdIndex < 0 || colorIdIndex >= colorIds.length) {
            return null;
        }

        int[] colors = new int[]{getColor(R.color.inke_color_12), getColor(colorIds[colorIdIndex]), getColor(colorIds[colorIdIndex])};

        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{-android.R.attr.state_selected};
        // An empty state set matches every state, so it must stay last or it would hide the
        // selected entry.
        states[2] = new int[0];

        return new ColorStateList(states, colors);
    }

    private static int getColor(int colorid) {
        return ContextCompat.getColor(ResourceUtils.getAppContext(), colorid);
    }

    /**
     * 根据颜色索引号设置selector背景
     */
    public static void applyBackground(TextView view, int colorIdIndex, int cornerRadiusDp) {
        // If the index is out of range, both builders return null and the view keeps its current
        // background and text color.
        StateListDrawable lightBackground = createBackground(colorIdIndex, DensityUtils.dpToPx(ResourceUtils.getAppContext(), cornerRadiusDp));
        ColorStateList colorStateList = createColorList(colorIdIndex);
        if(lightBackground != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(lightBackground);
            } else {
                view.setBackground(lightBackground);
            }
        }

        if(colorStateList != null) {
            view.setTextColor(colorStateList);
        }
    }

    public static int getColorCount() {
        return colorIds.length;
    }

    /**
     * 直接设置背景色
     */
    public static void applySolidBackground(TextView view, int colorId, int cornerRadiusDp) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getColor(colorId));
        shape.setCornerRadius(DensityUtils.dpToPx(ResourceUtils.getAppContext(), cornerRadiusDp));
        setBackground(view, shape);
    }

    public static void applyColorBackground(View view, String colorString, int cornerRadiusDp) {
        GradientDrawable shape = new GradientDrawable();
        try {
            // If parsing throws, the exception is printed and the shape is still applied with
            // rounded corners but no fill color set here.
            shape.setColor(Color.parseColor(colorString));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        shape.setCornerRadius(DensityUtils.dpToPx(ResourceUtils.getAppContext(), cornerRadiusDp));
        setBackground(view, shape);
    }

    /**
     * 设置右侧圆角背景
     */
    public static void applyTopRoundedBackground(View view, String colorString, int cornerRadiusDp) {
        GradientDrawable shape = new GradientDrawable();
        try {
            shape.setColor(parseColorString(colorString));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        int radius = DensityUtils.dpToPx(ResourceUtils.getAppContext(), cornerRadiusDp);

        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two right corners are rounded.
        shape.setCornerRadii(new float[]{
                0, 0, radius, radius, radius, radius, 0, 0
        });

        setBackground(view, shape);
    }

    /**
     * 设置左侧圆角背景
     */
    public static void applyDiagonalRoundedBackground(View view, String colorString, int cornerRadiusDp) {
        GradientDrawable shape = new GradientDrawable();
        try {
            shape.setColor(parseColorString(colorString));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        int radius = DensityUtils.dpToPx(ResourceUtils.getAppContext(), cornerRadiusDp);
        // With the same pair order, only the top-left and bottom-left corners are rounded.
        shape.setCornerRadii(new float[]{
                radius, radius, 0, 0, 0, 0, radius, radius
        });
        setBackground(view, shape);
    }

    /**
     * 设置渐变的顶部圆角背景
     */
    public static void applyGradientBackground(View view, ArrayList<String> colors, int cornerRadiusDp) {
        // Fewer than two colors leaves the view unchanged; colors after the second are ignored.
        if (colors == null || colors.size() < 2) {
            return;
        }

        try {
            // The gradient runs from the first color at the top-left to the second at the
            // bottom-right.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{
                            parseColorString(colors.get(0)),
                            parseColorString(colors.get(1))
                    });

            int radius = DensityUtils.dpToPx(ResourceUtils.getAppContext(), cornerRadiusDp);

            // Only the top-left and top-right corners are rounded; the bottom corners stay square.
            gd.setCornerRadii(new float[]{
                    radius, radius, radius, radius, 0, 0, 0, 0
            });
            setBackground(view, gd);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    private static void setBackground(View view, GradientDrawable shape) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(shape);
        } else {
            view.setBackground(shape);
        }
    }

    /**
     * Parses decimal "r,g,b[,a]" components into an ARGB int; null, empty or non-numeric input
     * gives opaque black. Missing components default to 255, so "255,0,0" gives 0xFFFF0000 and
     * "128" gives r=128 with g, b and alpha at 255.
     */
    public static int parseColorString(String colorString) {

        int resultColor = 0xFF000000;

        if(!TextUtils.isEmpty(colorString)) {
            // split drops trailing empty strings, so an input of only commas such as ",," yields
            // an empty array and stays black.
            String[] sections = colorString.split(",");
            if(sections != null) {
                if(sections.length != 0) {
                    try {

                        int r = 0xFF, g = 0xFF, b = 0xFF, alpha = 0xFF;

                        //防止无段式的时候, 能够给个默认
                        switch (sections.length) {
                            // Reached only for five or more sections, since a length of zero is
                            // excluded above; the first four are read as r, g, b and alpha, and
                            // the rest are ignored.
                            default: {
                                int index = 0;
                                r = Integer.parseInt(sections[index++]);
                                g = Integer.parseInt(sections[index++]);
                                b = Integer.parseInt(sections[index++]);
                                alpha =Integer.parseInt(sections[index++]);
                            } break;
                            // The missing breaks are intentional: a count of n falls through and
                            // parses sections n-1 down to 0, leaving the later channels at 255.
                            case 4:
                                alpha = Integer.parseInt(sections[3]);
                            case 3:
                                b = Integer.parseInt(sections[2]);
                            case 2:
                                g = Integer.parseInt(sections[1]);
                            case 1:
                                r = Integer.parseInt(sections[0]);
                                break;
                        }
                        resultColor = Color.argb(alpha, r, g, b);


                    } catch (NumberFormatException e) {
                        // On a bad number, resultColor keeps its black default even if some
                        // components were already parsed.
                        ThrowableExtension.printStackTrace(e);
                    } catch (Throwable e) {
                        // 其他异常忽略
                    }
                }
            }
        }

        return resultColor;
    }
}
