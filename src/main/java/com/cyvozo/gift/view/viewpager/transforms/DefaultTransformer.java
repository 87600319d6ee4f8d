package com.cyvozo.gift.view.viewpager.transforms;

import android.view.View;

/**
 * A transformer that leaves every page in place: the pager's own scrolling moves the pages, as
 * translation is disabled and no content transform is applied.
 */
public class DefaultTransformer extends BaseTransformer {

    @Override
    protected void transformPageContent(View view, float position) {
    }

    @Override
    protected boolean isTranslationDisabled() {
        return true;
    }

}
