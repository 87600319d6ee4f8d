/*
 * Creates and tracks three overlay views for a room: the enter-room effect placeholder, the
 * barrage container and the like-heart view. Each create method reads the weakly held Context and
 * returns null if it is gone. Otherwise it replaces the matching field, so later dispatch, enqueue
 * and visibility calls act on the newest instance only. Dispatch, enqueue and visibility calls do
 * nothing while their target is null. release and destroy both tear down the barrage, heart and
 * enter-room parts and clear the like resource cache; destroy also hides and drops the heart view.
 */
package com.cyvozo.gift.manager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.cyvozo.gift.barrage.BarrageManager;
import com.cyvozo.gift.barrage.BarrageMessage;
import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.cyvozo.gift.enterroom.EnterRoomEffectsManager;
import com.cyvozo.gift.roomheart.LazyRoomHeart;
import com.cyvozo.gift.roomheart.RoomHeartContract.LikeQueue;
import com.cyvozo.gift.roomheart.model.cache.LikeResourceManager;
import com.cyvozo.gift.util.ViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.helper.Contracts;

import java.lang.ref.WeakReference;

public class GiftViewFactory {
    /**
     * This weak Context is used by every create method here, not only the enter-room ones.
     */
    private WeakReference<Context> enterRoomContext;

    @Nullable private LazyRoomHeart roomHeartView;
    /**
     * This is the UserModel handed to each BarrageManager when it is built. setUser replaces it
     * only for managers created afterwards.
     */
    private UserModel contextRef;
    private UserModel creator;
    private BarrageManager barrageManager;
    private String liveId;

    public GiftViewFactory(Context context, UserModel userModel, UserModel creator, String liveId) {
        enterRoomContext = new WeakReference<>(context);
        contextRef = userModel;
        this.creator = creator;
        this.liveId = liveId;
    }

    /**
     * Replaced by every createEnterRoomView call, so only the latest view receives dispatched
     * events.
     */
    @Nullable private EnterRoomEffectsManager enterRoomView;

    public View createEnterRoomView() {
        Context context = enterRoomContext.get();
        if (context == null) {
            return null;
        } else {
            // The third argument is 0 here, 2 in the creator variant and 1 in the large variant;
            // otherwise the three enter-room creators are identical.
            enterRoomView = new EnterRoomEffectsManager(context, liveId, 0);
            // Callers get the placeholder view, while the manager stays in enterRoomView so that
            // it can receive events.
            return enterRoomView.getPlaceholder();
        }
    }

    public View createEnterRoomCreatorView() {
        Context context = enterRoomContext.get();
        if (context == null) {
            return null;
        } else {
            enterRoomView = new EnterRoomEffectsManager(context, liveId, 2);
            return enterRoomView.getPlaceholder();
        }
    }

    public View createEnterRoomLargeView() {
        Context context = enterRoomContext.get();
        if (context == null) {
            return null;
        } else {
            enterRoomView = new EnterRoomEffectsManager(context, liveId, 1);
            return enterRoomView.getPlaceholder();
        }
    }

    public int getEnterRoomViewType() {
        // This returns -1 when no enter-room manager exists, which includes after release or
        // destroy.
        return enterRoomView == null ? -1 : enterRoomView.getViewId();
    }

    public void dispatchEnterRoomEvent(EnterRoomEvent event) {
        if (enterRoomView != null) {
            enterRoomView.showEvent(event);
        }
    }

    public boolean hasEnterRoomView() {
        return enterRoomView != null;
    }

    public ViewGroup createBarrageGroup() {
        Context context = enterRoomContext.get();
        if (context == null) {
            return null;
        } else {
            // The arguments are 2, 1 here, while the creator and large-font variants pass 1, 2 and
            // 1, 3. Every call replaces barrageManager.
            barrageManager = new BarrageManager(context, contextRef, 2, 1);
            ViewGroup vg = barrageManager.getContainerView();
            // getContainerView can return null, so an id is assigned only when a view exists, and
            // a null result goes straight back to the caller.
            if (vg != null) {
                vg.setId(ViewHelper.generateViewId());
            }
            return vg;
        }
    }

    public ViewGroup createCreatorBarrageGroup() {
        Context context = enterRoomContext.get();
        if (context == null) {
            return null;
        } else {
            barrageManager = new BarrageManager(context, contextRef, 1, 2);
            ViewGroup vg = barrageManager.getContainerView();
            if (vg != null) {
                vg.setId(ViewHelper.generateViewId());
            }
            return vg;
        }
    }

    public ViewGroup createLargeFontBarrageGroup() {
        Context context = enterRoomContext.get();
        if (context == null) {
            return null;
        } else {
            barrageManager = new BarrageManager(context, contextRef, 1, 3);
            ViewGroup vg = barrageManager.getContainerView();
            if (vg != null) {
                vg.setId(ViewHelper.generateViewId());
            }
            return vg;
        }
    }

    public void addBarrage(BarrageMessage sender) {
        if (barrageManager != null) {
            // A message is dropped, not buffered, when no barrage group has been created.
            barrageManager.enqueue(sender);
        }
    }

    public boolean hasBarrageManager() {
        // This stays true after release and destroy, because neither of them clears
        // barrageManager.
        return barrageManager != null;
    }

    /**
     * 移除已经退出房间用户的弹幕
     */
    public void removeBarrageUser(int uid) {
        if (barrageManager != null) {
            barrageManager.removeBySender(uid);
        }
    }

    /**
     * 创建点赞动画
     */
    public View createRoomHeartView() {
        Context context = enterRoomContext.get();
        if (context == null) {
            return null;
        } else {
            roomHeartView = new LazyRoomHeart(context);
            return roomHeartView.getView();
        }
    }

    public LikeQueue getRoomHeartPresenter() {
        // createRoomHeartView must have run, and destroy must not have nulled the field.
        // Contracts.assertValid checks this before the dereference.
        Contracts.assertValid(roomHeartView != null);
        return roomHeartView.getPresenter();
    }

    public void setRoomHeartVisibility(int visibility) {
        if (roomHeartView != null) {
            roomHeartView.setVisibility(visibility);
        }
    }

    public void setEnterRoomVisibility(int visibility) {
        if (enterRoomView != null) {
            enterRoomView.getPlaceholder().setVisibility(visibility);
        }
    }

    public void setUser(final UserModel userModel) {
        // Only BarrageManagers created after this call receive the new user; the current one keeps
        // the user it was built with.
        contextRef = userModel;
    }

    /**
     * Unlike destroy, this keeps roomHeartView, so setRoomHeartVisibility still reaches it. The
     * enter-room manager, however, is dropped.
     */
    public void release() {
        if (barrageManager != null) {
            barrageManager.clearAll();
        }
        if (roomHeartView != null) {
            roomHeartView.release();
        }
        if (enterRoomView != null) {
            enterRoomView.clearEffects();
            enterRoomView = null;
        }
        // This clears the cache of the shared LikeResourceManager singleton, not only a cache
        // owned by this factory.
        LikeResourceManager.getInstance().clearCache();
    }

    public void destroy() {
        if (barrageManager != null) {
            barrageManager.clearAll();
        }

        if (roomHeartView != null) {
            roomHeartView.release();
            // The view is hidden before the field is nulled, because setRoomHeartVisibility does
            // nothing once roomHeartView is null.
            setRoomHeartVisibility(View.GONE);
            roomHeartView = null;
        }
        if (enterRoomView != null) {
            enterRoomView.clearEffects();
            enterRoomView = null;
        }
        LikeResourceManager.getInstance().clearCache();

    }

}
