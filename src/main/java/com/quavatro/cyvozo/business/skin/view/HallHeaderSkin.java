/*
 * Applies the active skin to the hall header: the message button through its ImageButtonSkin, the
 * title colour from colour key 5, and the search icon from image key 12 loaded as a 22 dp bitmap.
 * bind must run before applySkin to supply the views, and release drops them. bind uses the
 * message skin that release clears, so bind must not follow release.
 */
package com.quavatro.cyvozo.business.skin.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.skin.SkinConfigManager;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class HallHeaderSkin {

    private TextView titleView;
    private ImageView searchIcon;
    private ImageButtonSkin messageButtonSkin;

    public HallHeaderSkin() {
        messageButtonSkin = new ImageButtonSkin();
    }

    public void bind(ImageView searchButton, TextView titleTextView, ImageButton hallMessageButton) {
        searchIcon = searchButton;
        titleView = titleTextView;
        messageButtonSkin.bindImageView(hallMessageButton);
    }

    public void applySkin() {

        if (!SkinConfigManager.getInstance().isActive()) {
            return;
        }

        if (messageButtonSkin != null) {
            messageButtonSkin.applySkin();
        }

        if (titleView != null) {
            String titleColor = SkinConfigManager.getInstance().getColorString(5);
            // Only values starting with # are parsed; a malformed one makes Color.parseColor
            // throw, and the title keeps its current colour.
            if (!StringUtils.isEmpty(titleColor) && titleColor.startsWith("#")) {
                try {
                    int color = Color.parseColor(titleColor);
                    titleView.setTextColor(color);
                } catch (Exception e) {

                }
            }
        }

        if (searchIcon != null) {
            String searchIconUrl = SkinConfigManager.getInstance().getResourceFileUri(12);
            if (!StringUtils.isEmpty(searchIconUrl)) {
                int width = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 22.0F);
                int height = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 22.0F);

                // The URL's hash identifies this request, so a callback carrying any other index
                // is ignored.
                final int picId = searchIconUrl.hashCode();
                ImageLoader.loadBitmap(picId, searchIconUrl, width, height, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(int index, Bitmap bitmap) {
                        if (index == picId && bitmap != null) {
                            Drawable drawable = new BitmapDrawable(bitmap);
                            // Checked again because release may null the view before the callback
                            // runs.
                            if (searchIcon != null) {
                                searchIcon.setImageDrawable(drawable);
                            }
                        }
                    }
                });
            }
        }

    }

    public void release() {
        if (messageButtonSkin != null) {
            messageButtonSkin.release();
            messageButtonSkin = null;
        }

        // Dropping the view references means late image callbacks find null and do nothing.
        searchIcon = null;
        titleView = null;
    }

}
