package com.cyvozo.gift.view.viewpager.transforms;

import android.view.View;

/**
 * A transformer that leaves every page unchanged and always reports itself enabled.
 */
public class DefaultTransformer extends BaseTransformer {

    @Override
    protected void transformPage(View view, float position) {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
