/*
 * Lifecycle callbacks that ModuleGroup forwards to each room-fragment submodule.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.submodule;

import android.view.View;

public interface FragmentModule {
    void onViewCreated(View view);

    void onShow();

    void onDestroy();
}
