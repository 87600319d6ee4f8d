/*
 * Builds an enter-room effects view on demand from a weakly held Context and forwards enter events
 * to it. createView must run first. Until then, and after destroy or recycle, the forwarding
 * methods do nothing, getState returns -1 and isViewCreated is false. The weak reference keeps the
 * holder from keeping the Context alive.
 */
package com.cyvozo.gift.manager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyvozo.gift.delegate.event.EnterEvent;
import com.cyvozo.gift.enterroom.EnterRoomEffectsHolder;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.lang.ref.WeakReference;

public class EnterRoomGiftHolder {
    private UserModel user;
    private UserModel creator;
    private WeakReference<Context> contextRef;
    private String liveId;

    @Nullable
    private EnterRoomEffectsHolder enterRoomView;

    public EnterRoomGiftHolder(Context context, UserModel user, UserModel creator, String liveId) {
        contextRef = new WeakReference<Context>(context);
        this.user = user;
        this.creator = creator;
        this.liveId = liveId;
    }

    public View createView() {
        Context context = contextRef.get();
        // Returns null once the Context has been collected, so callers must handle a null view.
        if (context == null) {
            return null;
        }

        enterRoomView = new EnterRoomEffectsHolder(context, liveId, 0);
        return enterRoomView.getPlaceholder();
    }

    /**
     * Returns -1 while no view exists; otherwise it returns the effects holder's view id.
     */
    public int getState() {
        return enterRoomView == null ? -1 : enterRoomView.getViewId();
    }

    public void dispatchEvent(final EnterEvent event) {
        if (enterRoomView != null) {
            enterRoomView.showEvent(event);
        }
    }

    public boolean isViewCreated() {
        return enterRoomView != null;
    }

    public void setViewVisibility(int visibility) {
        if (enterRoomView != null) {
            enterRoomView.getPlaceholder().setVisibility(visibility);
        }
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public void destroy() {
        if (enterRoomView != null) {
            enterRoomView.removeEffectsView();
            enterRoomView = null;
        }
    }

    /**
     * Does the same teardown as destroy, after which createView can build a fresh view.
     */
    public void recycle() {
        if (enterRoomView != null) {
            enterRoomView.removeEffectsView();
            enterRoomView = null;
        }

    }

}
