/*
 * Drives the room pendant proxy through the fragment lifecycle and through link-mic and PK
 * changes. initPendant must run first, since it finds the proxy in the root view; until then every
 * other method does nothing. Two checks gate the content. shouldShowPendant gates the floating
 * window and adds a not-landscape condition to the isPendantEligible rule, which gates the rank
 * list. The show and restore paths run only while no mic link is counted.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyvozo.gift.floating.PriorityViewManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.commercial.room.pendant.RoomPendantProxy;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.roompk.manager.PkMedalCache;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * Module for pendant proxy (floating window and rank dan).
 *
 * Responsibilities:
 * - Pendant view lifecycle (show, hide, collapse for linking)
 * - Rank dan list display
 * - Red packet view in pendant area
 * - Pendant state management
 */
public class PendantModule extends BaseRoomModule {
    @Nullable
    private RoomPendantProxy pendantProxy;


    public PendantModule(@NonNull final RoomFragment fragment) {
        super(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.pendantProxy != null)
            this.pendantProxy.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fragment pause forwards to the proxy's onDestroy. The proxy's onPause is called
        // instead by showPendant, restorePendant, refreshPendant and initPendant.
        if (this.pendantProxy != null)
            this.pendantProxy.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.pendantProxy != null)
            this.pendantProxy.onStop();
    }

    /**
     * Requires a non-null live model, since the model is read without a check. Returns true only
     * for a room that is neither multi-live nor public, has a pub_stat other than 0, and is not in
     * landscape.
     */
    private boolean shouldShowPendant() {
        LiveModel mLiveModel = this.getLiveModel();
        return !mLiveModel.isMultiLive() && !mLiveModel.isPublic() &&
                mLiveModel.pub_stat != 0 && !fragment.isLandscapeMode();
    }

    public void runPendingActions() {
        if (this.pendantProxy != null)
            this.pendantProxy.onRedPacketEnd();
    }

    /**
     * Same steps as collapsePendant, but taken only while the proxy is visible.
     */
    public void collapsePendantIfVisible() {
        if (this.pendantProxy != null && this.pendantProxy.getVisibility() == View.VISIBLE) {
            this.pendantProxy.reset();
            this.pendantProxy.setLinking(true);
        }
    }

    public void showPendant() {
        LiveModel mLiveModel = this.getLiveModel();
        // A link mic count below 1 means no mic link is active; otherwise the pendant is left as
        // it is.
        if (this.pendantProxy != null && LinkStateManager.getInstance().getLinkMicCount() < 1) {
            this.pendantProxy.reset();
            this.pendantProxy.setVisibility(View.VISIBLE);
            if (shouldShowPendant()) {
                this.pendantProxy.showFloatingWindow(mLiveModel, 0);
                this.pendantProxy.showRankDanView(mLiveModel, false);
            }
            this.pendantProxy.setLinking(false);
            this.pendantProxy.onPause();
        }
    }

    public void collapsePendant() {
        if (this.pendantProxy != null) {
            this.pendantProxy.reset();
            this.pendantProxy.setLinking(true);
        }
    }

    public void restorePendant() {
        if (this.pendantProxy != null && LinkStateManager.getInstance().getLinkMicCount() < 1) {
            this.pendantProxy.setVisibility(View.VISIBLE);
            if (this.shouldShowPendant()) this.pendantProxy.showFloatingWindow(this.getLiveModel(), 0);
            this.pendantProxy.setLinking(false);
            this.pendantProxy.onPause();
        }
    }

    public void onPkStart() {
        if (this.pendantProxy != null) {
            this.pendantProxy.reset();
            this.pendantProxy.setPkState(true);
        }
        // Set even when no proxy exists, because it writes to the shared cache instance.
        PkMedalCache.getInstance().medalCount = 1;
    }

    public void refreshPendant() {
        if (this.pendantProxy != null) {
            if (this.shouldShowPendant()) {
                this.pendantProxy.showFloatingWindow(this.getLiveModel(), 0);
                this.pendantProxy.onPause();
            }
            // The PK state is cleared whether or not the floating window was shown.
            this.pendantProxy.setPkState(false);
        }
    }

    @Override
    public void onDestroyView() {
        if (this.pendantProxy != null)
            this.pendantProxy.releaseViews();
    }

    /**
     * Initialize pendant proxy.
     */
    public void initPendant() {
        this.pendantProxy = (RoomPendantProxy) this.getRootView().findViewById(R.id.room_pendant_proxy);
        assert this.pendantProxy != null;

        LiveModel mLiveModel = this.getLiveModel();
        this.pendantProxy.reset();
        this.pendantProxy.setFloatingWindowAlignMode(11);

        if (shouldShowPendant())
            this.pendantProxy.showFloatingWindow(mLiveModel, 0);

        // Unlike shouldShowPendant, this check ignores orientation, so the rank list is also set
        // up in landscape.
        if (this.isPendantEligible()) {
            this.pendantProxy.showRankDanView(mLiveModel, false);
            this.pendantProxy.refreshRankDanList();
        }


        this.pendantProxy.showRedPacketView(mLiveModel, false);

        this.pendantProxy.onPause();
        // Registered with PriorityViewManager under 2 only for rooms that are neither multi-live
        // nor public; RedPacketModule registers its view under 1.
        if (!mLiveModel.isMultiLive() && !mLiveModel.isPublic()) {
            PriorityViewManager.getInstance().register(2, pendantProxy, true);
        }
    }

    private boolean isPendantEligible() {
        LiveModel mLiveModel = this.getLiveModel();
        return !mLiveModel.isMultiLive() && !mLiveModel.isPublic() && mLiveModel.pub_stat != 0;
    }
}
