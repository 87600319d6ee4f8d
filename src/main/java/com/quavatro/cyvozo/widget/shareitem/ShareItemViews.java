/*
 * Builds the common share-option view from the widget_share_item layout. It sets the title text
 * and places a 40 dp square icon above it. Every share item's createView comes through here.
 */
package com.quavatro.cyvozo.widget.shareitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;

public class ShareItemViews {

    public static View createShareItemView(Context context, CharSequence title, @DrawableRes int shareIconDrawableRes) {
        // The layout's root must be a TextView, or this cast fails.
        TextView shareView = (TextView) View.inflate(context, R.layout.widget_share_item, null);

        shareView.setText(title);
        Drawable drawable = ContextCompat.getDrawable(context, shareIconDrawableRes);
        int lenInPx = (int) AndroidUnit.DP.toPx(40.0F);
        // setCompoundDrawables uses the drawable's bounds as they are, so bounds must be set first
        // or the icon is not sized.
        drawable.setBounds(0, 0, lenInPx, lenInPx);
        shareView.setCompoundDrawables(null, drawable, null, null);

        return shareView;
    }
}
