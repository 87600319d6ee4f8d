/*
 * Builds a share grid cell: it inflates a TextView layout, sets the label and puts the icon above
 * the text.
 */
package com.quavatro.cyvozo.widget.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;

public class ShareItemViews {

    public static View createShareView(Context context, CharSequence tag, @DrawableRes int iconResId) {
        TextView textView = (TextView) View.inflate(context, R.layout.widget_share_item, null);
        textView.setText(tag);
        Drawable drawable = ContextCompat.getDrawable(context, iconResId);
        int dim = (int) AndroidUnit.DP.toPx(40);
        // setCompoundDrawables draws using the drawable's own bounds, so the icon is sized here to
        // a square of AndroidUnit.DP.toPx(40) pixels.
        drawable.setBounds(0, 0, dim, dim);
        textView.setCompoundDrawables(null, drawable, null, null);
        return textView;
    }
}
