/*
 * Skins one ImageView. When the skin is active, it asks StateDrawableFactory for a 22 dp square
 * state list drawable and puts it on the view once the factory's listener delivers it. The state
 * and drawable arrays passed are empty. bindImageView supplies the view and release clears it.
 */
package com.quavatro.cyvozo.business.skin.view;

import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.skin.SkinConfigManager;
import com.quavatro.cyvozo.business.skin.drawable.StateDrawableFactory;

public class ImageButtonSkin {

    private ImageView imageView;

    public void bindImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void applySkin() {

        if (!SkinConfigManager.getInstance().isActive()) {
            return;
        }

        final int width = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 22.0F);

        if (imageView != null) {
            final int pressed = android.R.attr.state_pressed;
            StateDrawableFactory.createStateListDrawable(
                    new int[][]{},
                    width, width,
                    new int[]{},
                    new StateDrawableFactory.OnStateDrawableAddListener() {
                        @Override
                        public void onDrawableAdded(StateListDrawable stateListDrawable) {
                            // Rechecked because release may clear the view before the listener
                            // runs.
                            if (imageView != null) {
                                imageView.setImageDrawable(stateListDrawable);
                            }
                        }
                    });
        }
    }

    public void release() {
        imageView = null;
    }

}
