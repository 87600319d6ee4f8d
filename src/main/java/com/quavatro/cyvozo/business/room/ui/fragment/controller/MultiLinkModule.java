/*
 * Wires the multi-link seat layout, its user manager and an emoji wall into a room fragment. The
 * seat layout is inflated lazily from a view stub by ensureUserControl, which
 * adjustUserControlLayout calls once an activity exists. initMultiLinkModule then builds the
 * manager, replays any link update queued by updateLinkUsers while no manager existed, and sets up
 * the emoji presenter. Most public methods forward to the manager or its link controller and do
 * nothing while those are null. A main-thread handler carries layout retries and is cleared in
 * onStop.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.cyvozo.gift.giftwall.delegate.model.req.ReqContinueGiftEndParam;
import com.quavatro.cyvozo.EmojiWallPresenter;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkConfig;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkUserManager;
import com.quavatro.cyvozo.business.room.multilives.presenter.GuestMultiLivePresenter;
import com.quavatro.cyvozo.business.room.multilives.widget.MultiLinkUserControlLayout;
import com.quavatro.cyvozo.business.room.multilives.widget.SendGiftSelectView;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.giftwall.util.CallbackRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.chatter.ChatBubbleSizer;
import com.quavatro.cyvozo.render.EmojiRenderContract.RenderView;
import com.quavatro.cyvozo.wall.WallControlMarker;

import java.util.List;

public class MultiLinkModule extends BaseRoomModule {
    /**
     * Created by initMultiLinkModule only after userControlLayout exists, so it is null before
     * that.
     */
    @Nullable
    private MultiLinkUserManager multiLinkManager;
    @Nullable
    private MultiLinkUserControlLayout userControlLayout;
    private ViewGroup userEnterContainer;
    /**
     * Holds at most one queued update for a manager that does not exist yet; initMultiLinkModule
     * dispatches it and then clears it.
     */
    private CallbackRegistry<MultiLinkUserManager> pendingMultiLinkAction;
    private EmojiWallPresenter emojiController;
    /**
     * Carries the delayed layout retries; onStop removes everything queued on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MultiLinkModule(@NonNull final RoomFragment fragment) {
        super(fragment);
    }

    /**
     * Looks the container up in the root view once and caches it for later calls.
     */
    private ViewGroup getUserEnterContainer() {
        if (this.userEnterContainer == null) {
            this.userEnterContainer = (ViewGroup) this.getRootView().findViewById(R.id.multi_link_user_enter_container);
        }
        return this.userEnterContainer;
    }


    /**
     * Moves the link controller only for a multi-live model, and is ignored while the model, the
     * manager or the controller is missing.
     */
    public void updatePosition(@Px int x, @Px int y) {
        LiveModel mLiveModel = this.getLiveModel();
        if (mLiveModel != null &&
                this.multiLinkManager != null &&
                this.multiLinkManager.linkController != null &&
                mLiveModel.isMultiLive())
            this.multiLinkManager.linkController.setPosition(x, y);
    }

    public void updateLinkUsers(LiveModel liveModel, List<LiveLinkModel> linkModels, int hostMute) {
        if (this.multiLinkManager != null) {
            this.multiLinkManager.updateLinkState(liveModel, linkModels, hostMute);
        } else {
            // the manager is not created yet, replay the update once it is
            this.pendingMultiLinkAction = new CallbackRegistry<>();
            // A fresh registry replaces any earlier one, so only the most recent update made
            // before the manager exists gets replayed.
            this.pendingMultiLinkAction.register((MultiLinkUserManager multiLinkUserManager) -> multiLinkUserManager.updateLinkState(liveModel, linkModels, hostMute));
        }
    }

    /**
     * Releases the manager if one was built; the field keeps its reference afterwards.
     */
    public void runPendingActions() {
        if (this.multiLinkManager != null)
            this.multiLinkManager.release();
    }

    public void refreshMultiLink() {
        if (this.multiLinkManager != null && this.multiLinkManager.linkController != null) {
            GuestMultiLivePresenter presenter = this.multiLinkManager.linkController;
            // Re-applies the link request using the room state's current extra param and the flag
            // true.
            presenter.applyLinkRequest(presenter.getRoomState().getExtraParam(), true);
        }
    }

    public boolean isMultiLinkActive() {
        return this.multiLinkManager != null &&
                this.multiLinkManager.isGuest();
    }

    public void applyGiftWallParams(GiftSendParam params) {
        if (this.multiLinkManager != null &&
                this.multiLinkManager.linkController != null &&
                this.multiLinkManager.linkController.isLinking()) {
            // Only while the controller reports linking, the params take the room state's extra
            // param, and clearLinks is called on that state afterwards.
            params.extraParams = this.multiLinkManager.linkController.getRoomState().getExtraParam();
            // The chosen receiver is copied into the params just read (the same object); the
            // seats stay.
            this.multiLinkManager.linkController.getRoomState().clearLinks();
        }
    }

    /**
     * Same rule as applyGiftWallParams: the chosen receiver goes out while linking.
     */
    public void applyContinueGiftParams(ReqContinueGiftEndParam params) {
        if (this.multiLinkManager != null &&
                this.multiLinkManager.linkController != null &&
                this.multiLinkManager.linkController.isLinking()) {
            params.params = this.multiLinkManager.linkController.getRoomState().getExtraParam();
            this.multiLinkManager.linkController.getRoomState().clearLinks();
        }
    }

    public void hideUserControl() {
        if (this.userControlLayout != null)
            this.userControlLayout.setVisibility(View.GONE);
    }


    /**
     * For a multi-live model, this scales chat bubbles to 0.66 and builds the manager.
     * initMultiLinkModule does nothing until the seat layout is inflated, so in that case the
     * build happens later through ensureUserControl. Otherwise the seat layout, if present, is
     * hidden.
     */
    public void initMultiLink() {
        LiveModel mLiveModel = this.getLiveModel();
        if (mLiveModel != null && mLiveModel.isMultiLive()) {
            Logger.error("createFragment init multilinksubmodule");
            ChatBubbleSizer.setScaleFactor(0.66F);
            this.initMultiLinkModule();
        } else {
            if (this.userControlLayout != null)
                this.userControlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The null check keeps the stub from being inflated a second time, which a stub cannot do. The
     * manager is then built against the newly inflated layout.
     */
    private void ensureUserControl() {
        if (this.userControlLayout == null) {
            ViewStub stub = (ViewStub) this.getRootView().findViewById(R.id.multi_link_client_side_stub);
            this.userControlLayout = (MultiLinkUserControlLayout) stub.inflate();
            this.initMultiLinkModule();
        }
    }

    /**
     * Each call creates a new manager and replaces any earlier one. The manager must exist before
     * the queued update is dispatched to it, and the queue is then nulled so a later build does
     * not replay the update.
     */
    private void initMultiLinkModule() {
        if (this.userControlLayout != null) {
            final RoomActivity activity = this.getRoomActivity();
            this.multiLinkManager = new MultiLinkUserManager(activity, this.getLiveModel(), userControlLayout);
            this.multiLinkManager.linkController
                    .setSendGiftCallback(fragment)
                    .attachSelectGiftView(new SendGiftSelectView(activity));
            this.multiLinkManager.showEnterView(this.getUserEnterContainer());
            if (this.pendingMultiLinkAction != null) {
                this.pendingMultiLinkAction.dispatch(this.multiLinkManager);
                this.pendingMultiLinkAction = null;
            }
            this.initEmojiRender();
        }
    }

    /**
     * The render stub is inflated only on the first call, while setLiveModel runs on every call so
     * the presenter follows the current model. The supplier reads userControlLayout each time it
     * is called, not when the presenter is built.
     */
    private void initEmojiRender() {
        if (this.emojiController == null) {
            ViewStub stub = (ViewStub) this.getRoomActivity().findViewById(R.id.emoji_render_stub);
            WallControlMarker emojiWall = (WallControlMarker) this.getRoomActivity().findViewById(R.id.emoji_wall);
            this.emojiController = new EmojiWallPresenter((RenderView) stub.inflate(), () -> this.userControlLayout, emojiWall);
        }
        this.emojiController.setLiveModel(this.getLiveModel());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (emojiController != null)
            emojiController.stop();

        // Passing null removes every pending callback, which also cancels a waiting layout retry.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void adjustUserControlLayout(final int videoW, final int videoH, final int leftPadding, final int topPadding) {
        // While no activity is attached, the call reposts itself every 10 ms with the same
        // arguments. This repeats until an activity is attached or onStop clears the handler.
        if (getRoomActivity() == null) {
            // activity not attached yet, retry shortly
            mainHandler.postDelayed(() -> adjustUserControlLayout(videoW, videoH, leftPadding, topPadding), 10);
        } else {
            ensureUserControl();

            assert userControlLayout != null;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.userControlLayout.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }

            // The multiplication comes before the integer division. For example, if
            // defaultMode*videoH came to 3003 with width 4 and topPadding 20, the margin is 750 +
            // 20 = 770.
            final int newTopMargin = MultiLinkConfig.defaultMode * videoH /
                    MultiLinkConfig.width + topPadding;

            // Layout, visibility, real size and translation are applied only when the margin
            // changes, so repeated calls with the same sizes leave the view untouched.
            if (layoutParams.topMargin != newTopMargin) {
                LiveModel mLiveModel = this.getLiveModel();
                // A computed margin of 0 with a live model falls back to 67 dp. A later call that
                // computes 0 again then differs from the stored value and reapplies the same
                // fallback.
                if (mLiveModel != null && newTopMargin == 0) {
                    layoutParams.topMargin = DensityUtils.dp2px(com.quavatro.cyvozo.base.utils.Res.getAppContext(), 67.0F);
                } else {
                    layoutParams.topMargin = newTopMargin;
                }
                this.userControlLayout.setLayoutParams(layoutParams);
                this.userControlLayout.setVisibility(View.VISIBLE);
                this.userControlLayout.setRealWH(videoW, leftPadding);
                // In immersive mode the layout is shifted down by the status bar height.
                if (RoomConfig.isImmersiveMode()) {
                    int statusBarH = StatusBarUtils.getStatusBarHeight(com.quavatro.cyvozo.base.utils.Res.getAppContext());
                    this.userControlLayout.setTranslationY(statusBarH);
                }
            }
        }
    }

    /**
     * initEmojiRender creates the presenter if it is missing, so emojiController is set before
     * loadEmojiList runs.
     */
    public void resetEmojiRender() {
        this.initEmojiRender();
        this.emojiController.loadEmojiList();
    }

}
