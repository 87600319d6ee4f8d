/*
 * Writes counts into TextViews, switching large values to a one-decimal figure of count divided by
 * 10000, followed by the unit_wan string resource. The plain method and the rich method use
 * different thresholds, and the rich method also draws the number and the unit at different sizes.
 */
package com.quavatro.cyvozo.business.user.format;

import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.richtext.RichTextBuilder;

import java.math.BigDecimal;

public class CountTextFormatter {

    public static void setCountText(final int count, TextView view) {
        // The test is strictly above 100000, so 100000 prints plain, while 123456 gives 12.3456,
        // which rounds half up to 12.3 followed by the unit.
        if (count > 100000) {
            float wan = count / 10000F;
            BigDecimal bigDecimal = new BigDecimal(wan);
            String s = String.valueOf(bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            s += ResourceUtils.getString(R.string.unit_wan);

            view.setText(s);
        } else {
            view.setText(String.valueOf(count));
        }
    }

    public static void setCountTextRich(final long count, TextView view) {
        final int bigTextSize = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 22.0F);
        final int smallTextSize = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 12.0F);
        // Zero or negative counts return early and leave the view's existing text unchanged.
        if (count <= 0) {
            return;
        }

        // Here the threshold is 10000, and 10000 itself switches to the unit form. For example,
        // 12345 gives "1.2" at 22dp, followed by the unit at 12dp.
        if (count < 10000) {
            view.setText(RichTextBuilder.create(String.valueOf(count)).textSize(bigTextSize).build());
        } else {
            // %.1f follows the default locale, so the decimal separator may be a comma.
            String wan = String.format("%.1f", count * 1.0f / 10000);
            RichTextBuilder wanBuilder = RichTextBuilder.create(wan).textSize(bigTextSize);
            RichTextBuilder unitBuilder = RichTextBuilder.create(ResourceUtils.getString(R.string.unit_wan)).textSize(smallTextSize);

            CharSequence builder = RichTextBuilder.concat(wanBuilder.build(), unitBuilder.build());

            view.setText(builder);
        }
    }
}
