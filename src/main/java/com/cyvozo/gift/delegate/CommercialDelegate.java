/*
 * A RelativeLayout that hosts a live room's gift, enter-effect, barrage and heart views and routes
 * EventBus events to them. bind builds the helpers for one room: the enter panel, the gift
 * container manager and the view factory. The add* methods then create views from those helpers
 * without null checks, so they must run after bind. While registered, the onEventMainThread
 * overloads pass enter events, same-room barrages, gift slots and user removals to the helpers.
 * attach and resume register with EventBus, pause unregisters, and stop tears everything down and
 * nulls the helpers, so bind must run again before the view is reused.
 */
package com.cyvozo.gift.delegate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvozo.gift.R;
import com.cyvozo.gift.barrage.BarrageMessage;
import com.cyvozo.gift.delegate.event.BarrageEvent;
import com.cyvozo.gift.delegate.event.EnterEvent;
import com.cyvozo.gift.delegate.event.EventSlot;
import com.cyvozo.gift.delegate.event.UserRemoveEvent;
import com.cyvozo.gift.manager.CommercialQueueManager;
import com.cyvozo.gift.manager.EnterRoomGiftHolder;
import com.cyvozo.gift.manager.GiftContainerManager;
import com.cyvozo.gift.manager.GiftViewFactory;
import com.cyvozo.gift.util.MainThreadHandler;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.IKLog;

import de.greenrobot.event.EventBus;

public class CommercialDelegate extends RelativeLayout {

    private EnterRoomGiftHolder enterPanel;
    private GiftContainerManager roomTagPanel;
    private CommercialQueueManager queueManager;
    private GiftViewFactory viewFactory;
    private View enterView;

    /**
     * Room id set by bind; onEventMainThread(BarrageEvent) compares it with each event's liveId to
     * drop barrages from other rooms.
     */
    public String liveId;


    public CommercialDelegate(Context context) {
        super(context);
    }

    public CommercialDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommercialDelegate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Replaces all per-room helpers with new ones built for liveId and the two users; only the old
     * view factory is destroyed first. enterView is reset and every child view is removed, with
     * any failure only logged, so callers re-add the panels they want after each bind. Returns
     * this for chaining.
     */
    public CommercialDelegate bind(CommercialQueueManager manager, String liveId, UserModel mCreator, UserModel mUser, String roomTag) {
        queueManager = manager;
        this.liveId = liveId;
        enterPanel = new EnterRoomGiftHolder(getContext(), mUser, mCreator, liveId);
        roomTagPanel = new GiftContainerManager(getContext(), roomTag, mCreator, liveId);
        if (viewFactory != null) {
            viewFactory.destroy();
        }
        viewFactory = new GiftViewFactory(getContext(), mUser, mCreator, liveId);
        enterView = null;

        try {
            this.removeAllViews();
        } catch (Exception e) {
            IKLog.debug(e.getMessage());
        }
        return this;
    }

    /**
     * Pushes new user models into the existing helpers without rebuilding views: enterPanel and
     * viewFactory take mUser, and roomTagPanel takes mCreator. A helper that is null, before bind
     * or after stop, is skipped.
     */
    public CommercialDelegate updateUsers(UserModel mCreator, UserModel mUser) {
        if (enterPanel != null) {
            enterPanel.setUser(mUser);
        }
        if (roomTagPanel != null) {
            roomTagPanel.setCreator(mCreator);
        }
        if (viewFactory != null) {
            viewFactory.setUser(mUser);
        }
        return this;
    }

    public CommercialQueueManager getQueueManager() {
        return queueManager;
    }

    /**
     * Requires bind. enterView records the result even when createView returned null and nothing
     * was added.
     */
    public CommercialDelegate addEnterEffectsView() {
        // Full width, wrap-content height, pinned to the bottom edge.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View view = enterPanel.createView();
        if (view != null) {
            this.addView(view, layoutParams);
        }
        enterView = view;
        return this;
    }

    /**
     * The room's name for addEnterEffectsView.
     */
    public CommercialDelegate addEnterEffect() {
        return addEnterEffectsView();
    }

    /**
     * The room's name for addRoomTagPanel (the continue-gift container, px its bottom margin).
     */
    public CommercialDelegate setVerticalOffset(int px) {
        return addRoomTagPanel(px);
    }

    public CommercialDelegate addLeftEnterEffect(int px) {
        return setVerticalOffset(px);
    }

    /**
     * The barrage group at the bottom: BarrageEvents of this room are shown in it.
     */
    public CommercialDelegate addBarrageBottom() {
        ViewGroup view = viewFactory.createBarrageGroup();
        if (view != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.addView(view, layoutParams);
        }
        return this;
    }

    /**
     * The like hearts.
     */
    public CommercialDelegate addGiftView() {
        // The heart view fills the whole layout (MATCH_PARENT both ways), unlike the panels pinned
        // to the bottom.
        View view = viewFactory.createRoomHeartView();
        if (view != null) {
            this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    /**
     * Does nothing when no factory exists, so calls before bind or after stop have no effect.
     */
    public void setRoomHeartVisibility(int visibility) {
        if (viewFactory != null) {
            viewFactory.setRoomHeartVisibility(visibility);
        }
    }

    /**
     * The room's name for addRoomTagPanelAtBottom (the full-screen gift container).
     */
    public CommercialDelegate addCornerView() {
        return addRoomTagPanelAtBottom();
    }

    public CommercialDelegate setEnterVisibility(int visibility) {
        if (enterPanel != null) {
            enterPanel.setViewVisibility(visibility);
        }
        return this;
    }

    /**
     * Lays out the continue-gift container with a resource left margin and the given bottom
     * margin. When enterPanel.getState() is not -1, that value is used as the id of a sibling to
     * sit above. A view with that id must be in this layout for the rule to take effect.
     */
    public CommercialDelegate addRoomTagPanel(int marginBottom) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dimens_dip_5);
        layoutParams.bottomMargin = marginBottom;
        if (enterPanel != null && enterPanel.getState() != -1) {
            layoutParams.addRule(RelativeLayout.ABOVE, enterPanel.getState());
        }
        ViewGroup view = roomTagPanel.createContinueGiftContainer();
        // The presenter goes to the queue manager even when the container view is null.
        queueManager.setContinueGiftPresenter(roomTagPanel.createContinueGiftPresenter());
        if (view != null) {
            this.addView(view, layoutParams);
        }
        return this;
    }

    /**
     * addView without params gives the full-screen container RelativeLayout's default params; its
     * presenter is handed to the queue manager either way.
     */
    public CommercialDelegate addRoomTagPanelAtBottom() {
        ViewGroup view = roomTagPanel.createFullScreenContainer();
        queueManager.setFullScreenPresenter(roomTagPanel.getFullScreenPresenter());
        if (view != null) {
            this.addView(view);
        }
        return this;
    }

    /**
     * Precondition: this view already has RelativeLayout.LayoutParams from its parent; otherwise
     * getLayoutParams is null or the cast throws.
     */
    public void setBottomMargin(int marginBottom) {
        LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
        layoutParams.bottomMargin = marginBottom;
        this.setLayoutParams(layoutParams);
    }

    /**
     * Ignored until the enter panel's view exists. The runnable removes the sticky copy, so a
     * later register does not deliver it again. It re-checks enterPanel because stop may null it
     * before the posted work runs.
     */
    public void onEventMainThread(final EnterEvent event) {
        if (enterPanel == null || !enterPanel.isViewCreated()) {
            return;
        }
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().removeStickyEvent(event);
                if (enterPanel != null) {
                    enterPanel.dispatchEvent(event);
                }
            }
        });
    }

    /**
     * Barrages of other rooms and those without a user are dropped.
     */
    public void onEventMainThread(BarrageEvent event) {
        // Drops null events, events without a user, and any barrage that arrives before a factory
        // with a barrage manager exists.
        if (event == null || event.user == null || viewFactory == null || !viewFactory.hasBarrageManager()) {
            return;
        }
        // A room mismatch counts only when both ids are set. For example, liveId "a" with
        // event.liveId null is still shown, while "a" against "b" is dropped.
        if (liveId != null && event.liveId != null && !liveId.equals(event.liveId)) {
            return;
        }
        viewFactory.addBarrage(new BarrageMessage(event.user.nick, event.content, event.user.portrait, 0, event.user,
                event.toUserId, event.picUrl, event.liangUrl, event.rankUrl, event.pushModel));
    }

    /**
     * No null check: this relies on onDestroy unregistering before it nulls roomTagPanel, so no
     * event arrives afterwards.
     */
    public void onEventMainThread(EventSlot eventSlot) {
        roomTagPanel.attachContinueGift(eventSlot.slotType, eventSlot.container);
    }

    public void onEventMainThread(UserRemoveEvent event) {
        roomTagPanel.removeUser(event.user);
    }


    /**
     * attach, resume, pause and stop are public aliases for onAttach, onResume, onPause and
     * onDestroy.
     */
    public void attach() {
        onAttach();
    }

    public void resume() {
        onResume();
    }

    public void pause() {
        onPause();
    }

    public void stop() {
        onDestroy();
    }

    /**
     * The isRegistered check keeps a second call from registering twice, which EventBus rejects
     * with an exception. The queue manager is started here.
     */
    public void onAttach(){
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if(roomTagPanel !=null){
            roomTagPanel.pause();
        }
        if(queueManager !=null){
            queueManager.start();
        }
    }

    public void onResume() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (roomTagPanel != null) {
            roomTagPanel.stop();
        }
        if (queueManager != null) {
            queueManager.resume();
        }
    }

    /**
     * Unregisters so no events reach the helpers while paused, recycles the enter panel and stops
     * the queue manager; onResume re-registers.
     */
    public void onPause(){
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if(roomTagPanel !=null){
            roomTagPanel.resume();
        }
        if(enterPanel !=null){
            enterPanel.recycle();
        }
        if(queueManager !=null){
            queueManager.stop();
        }
    }

    /**
     * Unregisters first so no handler runs against helpers that are being nulled here. Each helper
     * is destroyed and then cleared, and child views are removed with any failure only logged.
     */
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (roomTagPanel != null) {
            roomTagPanel.destroy();
        }

        roomTagPanel = null;

        if (enterPanel != null) {
            enterPanel.destroy();
        }

        enterPanel = null;

        if (queueManager != null) {
            queueManager.destroy();
        }

        queueManager = null;

        if (viewFactory != null) {
            viewFactory.destroy();
        }
        viewFactory = null;
        enterView = null;

        try {
            this.removeAllViews();
        } catch (Exception e) {
            IKLog.debug(e.getMessage());
        }
    }
}
