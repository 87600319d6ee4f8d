/*
 * Host hooks that ClubGiftPresenter calls when the gift view is attached and when the selection or
 * request parameters change.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.view.View;

public interface SendGiftSelectCallback {

    void setGiftView(View view);

    void onSelectionUpdated();

    void onParamsUpdated();

    void onSelectionCleared();

}
