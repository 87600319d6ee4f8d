/*
 * Skins a title TextView together with a TabStripSkin and an ImageButtonSkin, all under the
 * active-skin check. For the title, it loads image key 11 as a 12 x 24 dp bitmap, shows it as the
 * left compound drawable, and sets the text colour from colour key 5. release releases and drops
 * both parts and the title view.
 */
package com.quavatro.cyvozo.business.skin.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.skin.SkinConfigManager;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class TextSkin {

    private TabStripSkin tabStripSkin;
    private ImageButtonSkin imageButtonSkin;
    private TextView titleView;

    public TextSkin() {
        tabStripSkin = new TabStripSkin();
        imageButtonSkin = new ImageButtonSkin();
    }


    public void applySkin() {

        if (!SkinConfigManager.getInstance().isActive()) {
            return;
        }

        if (tabStripSkin != null) {
            tabStripSkin.applySkin();
        }

        if (imageButtonSkin != null) {
            imageButtonSkin.applySkin();
        }

        if (titleView != null) {

            String picUrl = SkinConfigManager.getInstance().getResourceFileUri(11);
            // The title colour is set inside this branch too, so without an image path for key 11
            // the title colour stays unchanged.
            if (!StringUtils.isEmpty(picUrl)) {
                int width = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 12.0F);
                int height = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 24.0F);

                // The URL's hash tags the request; callbacks with another index, a null bitmap, or
                // arriving after release are ignored.
                final int picId = picUrl.hashCode();
                ImageLoader.loadBitmap(picId, picUrl, width, height, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(int index, Bitmap bitmap) {
                        if (index == picId && bitmap != null &&titleView!=null) {
                            Drawable drawable = new BitmapDrawable(bitmap);
                            // setCompoundDrawables draws using the drawable's existing bounds, so
                            // the bounds are set to the bitmap's size first.
                            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            titleView.setCompoundDrawables(drawable,null,null,null);
                        }
                    }
                });

                String titleColor = SkinConfigManager.getInstance().getColorString(5);
                // A colour not starting with #, or one that Color.parseColor rejects, leaves the
                // text colour as it was.
                if (!StringUtils.isEmpty(titleColor) && titleColor.startsWith("#")) {
                    try {
                        int color = Color.parseColor(titleColor);
                        titleView.setTextColor(color);
                    } catch (Exception e) {

                    }
                }
            }
        }


    }

    public void release() {

        if (tabStripSkin != null) {
            tabStripSkin.release();
            tabStripSkin = null;
        }


        if (imageButtonSkin != null) {
            imageButtonSkin.release();
            imageButtonSkin = null;
        }

        this.titleView=null;
    }
}
