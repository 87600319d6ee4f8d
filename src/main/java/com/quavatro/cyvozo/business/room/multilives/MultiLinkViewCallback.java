/*
 * Hooks a link view exposes: binding a root view, plus show, hide, refresh and destroy.
 */
package com.quavatro.cyvozo.business.room.multilives;

import android.view.View;

public interface MultiLinkViewCallback {
    void bindView(View rootView);

    void onShow();

    void onHide();

    void onDestroy2();

    void onRefresh2();
}
