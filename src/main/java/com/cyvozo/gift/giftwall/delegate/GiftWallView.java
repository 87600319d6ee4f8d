package com.cyvozo.gift.giftwall.delegate;

import android.view.View;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.PackersListModel;

import java.util.List;

/**
 * The gift wall as its hosts and presenters see it: give it its settings and build it, show and
 * hide it, give it the gift list and the bag, and tell it a continuous gift was sent. What the
 * wall reports back goes to the host's GiftWallListener.
 */
public interface GiftWallView {

    GiftWallView setBuilder(GiftWallDelegate.Builder builder);

    GiftWallView init();

    GiftWallView init(GiftWallDelegate.Builder builder);

    void show();

    /** Shows the wall, sliding it in when useAnim. */
    void show(boolean useAnim);

    /** Reloads the gift list. */
    void refresh();

    /** Whether init has built the wall. */
    boolean isReady();

    void hide(boolean useAnim);

    void slideIn();

    boolean isShowing();

    void collapseTopView();

    void showSelectGiftView();

    void bindTopView(View topView);

    void registerEventBus();

    void release();

    void destroy();

    void setData(List<GiftModel> sourceList);

    void setPackersData(PackersListModel packersListModel);

    void onContinueGiftSent(GiftModel giftModel);
}
