/*
 * Manages the gift package view, which is inflated from a stub either during idle time after
 * onInitView or on demand in showPackage. Binding needs a creator id from a LiveModel.
 * setLiveModel binds at once if the view exists, and otherwise parks the model in pendingLiveModel
 * until ensurePackageView uses it. Package data arrives as RoomGiftPackageModel events between
 * onStart and onStop and is applied only once the view exists. runPendingActions hides the view
 * and showPackage reveals it.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import com.cyvozo.gift.bizcontrol.VasSonicResourceManager;
import com.cyvozo.gift.giftpackage.RoomGiftPackageModel;
import com.cyvozo.gift.giftpackage.RoomGiftPackageView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.helper.Contracts;
import com.quavatro.cyvozo.mechanism.helper.IdleTasks;

import de.greenrobot.event.EventBus;

/**
 * 独立模块: 礼物包裹面板
 */
public class GiftPackagePanel extends BaseRoomModule {

    @Nullable
    private RoomGiftPackageView packageView;
    /**
     * Holds a live model that arrived before inflation. It is cleared once the view is created or
     * bound, so it is used at most once.
     */
    private LiveModel pendingLiveModel = null;

    public GiftPackagePanel(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    // ---- 不能直接暴露给其他模块 ----

    private void ensurePackageView() {
        // The stub is inflated only while packageView is null, so both the idle task and
        // showPackage can call this and only one inflates.
        if (null == packageView) {
            View rootView = getRootView();
            // assertValid reports a missing root view, and the null check that follows still skips
            // inflation in that case; the stub is handled the same way.
            Contracts.assertValid(rootView != null);
            if (rootView != null) {
                ViewStub stub = (ViewStub) rootView.findViewById(R.id.gift_package_stub);
                Contracts.assertValid(null != stub);
                if (null != stub) {
                    packageView = (RoomGiftPackageView) stub.inflate();
                    assert null != packageView;
                    // The creator id is read from pendingLiveModel; without one, a later
                    // setLiveModel binds the view directly.
                    if (null != pendingLiveModel) {
                        packageView.bind(VasSonicResourceManager.getInstance().getGiftPackageModel(),
                                getRoomName(), pendingLiveModel.creator.id);
                    }
                    pendingLiveModel = null;
                }
            }
        }
    }

    /**
     * 隐藏包裹.
     */
    public void runPendingActions() {
        if (packageView != null) {
            packageView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置创建者 id; view 未创建时先暂存.
     */
    public void setLiveModel(LiveModel liveModel) {
        // A live model without a creator is ignored, and any model already pending stays in place.
        if (null == liveModel || null == liveModel.creator) return;
        if (null != packageView) {
            packageView.bind(VasSonicResourceManager.getInstance().getGiftPackageModel(),
                    getRoomName(), liveModel.creator.id);
            this.pendingLiveModel = null;
        } else {
            this.pendingLiveModel = liveModel;
        }
    }

    /**
     * 确保 view 并显示包裹.
     */
    public void showPackage() {
        ensurePackageView();
        Contracts.assertValid(packageView != null);
        if (packageView != null) {
            packageView.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(RoomGiftPackageModel roomGiftPackageModel) {
        // Events that arrive before inflation are dropped; they are not applied to the view later.
        if (null != packageView) {
            packageView.setData(roomGiftPackageModel);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onInitView(View rootView) {
        super.onInitView(rootView);
        // The room's live gives the package view its creator id.
        setLiveModel(getLiveModel());

        // Inflation is deferred to idle time. If showPackage runs first it inflates directly, and
        // the idle call then does nothing.
        IdleTasks.runOnIdle(() -> ensurePackageView());

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
