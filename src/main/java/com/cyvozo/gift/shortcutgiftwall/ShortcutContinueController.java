/*
 * Owns a ShortcutContinueView that is inflated lazily. The first showContinueSend fetches the
 * ViewStub from the supplier, inflates it and then binds the gift. startContinue and stopContinue
 * reset or cancel that view, and they do nothing until it has been inflated.
 */
package com.cyvozo.gift.shortcutgiftwall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.shortcutgiftwall.view.ShortcutContinueView;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;

public class ShortcutContinueController {

    private final Supplier2<ViewStub> viewFinder;
    @Nullable
    private ShortcutContinueView continueView;

    /**
     * Does nothing by default. The view gets whichever listener this field holds at the moment of
     * inflation.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) { }
    };

    public ShortcutContinueController (@NonNull Supplier2<ViewStub> viewFinder) {
        this.viewFinder = viewFinder;
    }

    /**
     * Inflates at most once. If the supplier yields null, continueView stays null and the next
     * call tries again.
     */
    private void ensureInflated () {
        if (continueView == null) {
            ViewStub stub = viewFinder.get();
            if (stub != null) {
                continueView = (ShortcutContinueView) stub.inflate();
                continueView.setOnClickListener(clickListener);
            }
        }
    }

    public void stopContinue () {
        if (continueView != null) {
            continueView.cancelProgress();
        }
    }

    /**
     * The new listener reaches the view only if this is called before the first inflation, because
     * ensureInflated is the one place that attaches it.
     */
    public void setOnClickListener (@NonNull View.OnClickListener listener){
        clickListener=listener;

    }
    public void startContinue() {
        if (continueView != null) {
            continueView.resetState();
        }
    }

    public void showContinueSend (ShortcutGiftController shortcutGiftWallManager, GiftModel giftModel) {
        ensureInflated();
        if (continueView != null) {
            continueView.bindGift(shortcutGiftWallManager, giftModel);
        }
    }
}
