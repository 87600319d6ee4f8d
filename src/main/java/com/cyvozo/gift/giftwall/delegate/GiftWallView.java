package com.cyvozo.gift.giftwall.delegate;

import android.support.annotation.Nullable;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.cyvozo.gift.giftwall.delegate.model.req.SendGiftRequest;

/**
 * View callbacks for the gift wall: content, empty, error and loading states, gift sending,
 * continuous-send end and single-item updates.
 */
public interface GiftWallView {

    void showContent();

    void showEmpty();

    void showError();

    void setLoading(boolean loading);

    void onSendGift(@Nullable SendGiftRequest sendGiftRequest);

    void onContinueGiftEnd(ReqContinueGiftEndParam param);

    void updateGift(int position, GiftModel gift);
}
