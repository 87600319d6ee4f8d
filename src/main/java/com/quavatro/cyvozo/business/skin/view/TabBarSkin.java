/*
 * Skins the tab bar by composing a TabStripSkin and an ImageButtonSkin and applying both under the
 * active-skin check. It then requests a 22 dp state list drawable for its own imageView from
 * StateDrawableFactory, passing empty state and drawable arrays. release nulls the view and
 * releases and drops both parts, after which applySkin skips them through its null checks.
 */
package com.quavatro.cyvozo.business.skin.view;

import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.skin.SkinConfigManager;
import com.quavatro.cyvozo.business.skin.drawable.StateDrawableFactory;

public class TabBarSkin {

    private ImageView imageView;
    private TabStripSkin tabStripSkin;
    private ImageButtonSkin imageButtonSkin;

    public TabBarSkin() {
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
                            // Both the view and the delivered drawable are checked, so a null
                            // drawable leaves the current image in place.
                            if (imageView != null && stateListDrawable != null) {
                                imageView.setImageDrawable(stateListDrawable);
                            }
                        }
                    });
        }

    }

    public void release() {
        // Clearing imageView here means a listener that fires later finds null and leaves the view
        // alone.
        imageView = null;
        if (tabStripSkin != null) {
            tabStripSkin.release();
            tabStripSkin = null;
        }


        if (imageButtonSkin != null) {
            imageButtonSkin.release();
            imageButtonSkin = null;
        }
    }


}
