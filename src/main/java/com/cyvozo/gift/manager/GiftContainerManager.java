/*
 * Builds the continue-gift and full-screen gift containers and their presenters for one room. It
 * forwards pause, stop, resume and destroy to whichever presenters exist. The Context is held
 * weakly, so the create methods return null once it is gone. Order matters:
 * createContinueGiftContainer should run before createContinueGiftPresenter, which passes along
 * the current container, null if none has been made yet. createFullScreenContainer builds its own
 * presenter, and getFullScreenPresenter returns null until it has run.
 */
package com.cyvozo.gift.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvozo.gift.continuegift.ContinueGiftPresenter;
import com.cyvozo.gift.continuegift.ContinueGiftViewContainer;
import com.cyvozo.gift.fullscreen.FullScreenGiftContainer;
import com.cyvozo.gift.fullscreen.FullScreenGiftPresenter;
import com.cyvozo.gift.util.ViewUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.lang.ref.WeakReference;

/**
 * 礼物的控制总管
 */
public class GiftContainerManager {
    private String roomTag;
    private String liveId;
    private ContinueGiftViewContainer continueGiftContainer;
    private ContinueGiftPresenter continueGiftPresenter;
    private FullScreenGiftPresenter fullScreenPresenter;
    private WeakReference<Context> contextRef;
    private UserModel creator;

    public GiftContainerManager(Context context, String roomTag, UserModel creator, String liveId) {
        this.roomTag = roomTag;
        this.creator = creator;
        this.liveId = liveId;
        contextRef = new WeakReference<Context>(context);
    }

    public ViewGroup createContinueGiftContainer() {
        if (contextRef.get() == null) {
            return null;
        }
        continueGiftContainer = new ContinueGiftViewContainer(contextRef.get(), roomTag);
        continueGiftContainer.setId(ViewUtils.generateId());
        return continueGiftContainer;
    }

    public ContinueGiftPresenter createContinueGiftPresenter() {
        // roomTag, creator and liveId are captured at this moment, so a later setCreator does not
        // reach a presenter that was already built.
        continueGiftPresenter = new ContinueGiftPresenter(roomTag, continueGiftContainer, creator, liveId);
        return continueGiftPresenter;
    }

    /**
     * Adds a fresh container tagged MULTI_LOOP_TAG to the given group and opens a sender queue for
     * uid. Nothing happens before createContinueGiftPresenter has run.
     */
    public void attachContinueGift(int uid, ViewGroup viewGroup) {
        if (continueGiftPresenter != null) {
            ContinueGiftViewContainer continueGiftViewContainer = new ContinueGiftViewContainer(
                    contextRef.get(), ContinueGiftPresenter.MULTI_LOOP_TAG);
            viewGroup.addView(continueGiftViewContainer);
            continueGiftPresenter.addSenderQueue(uid);
        }
    }

    public void removeUser(int uid) {
        if (continueGiftPresenter != null) {
            continueGiftPresenter.removeSenderQueue(uid);
        }
    }

    public ViewGroup createFullScreenContainer() {
        if (contextRef.get() == null) {
            return null;
        }
        // A new presenter replaces any earlier one, so lifecycle calls reach only the latest.
        fullScreenPresenter = new FullScreenGiftPresenter(creator);
        FullScreenGiftContainer mFullScreenGiftContainer = new FullScreenGiftContainer(contextRef.get());
        mFullScreenGiftContainer.setPresenter(fullScreenPresenter);
        mFullScreenGiftContainer.setId(ViewUtils.generateId());
        return mFullScreenGiftContainer;
    }

    public FullScreenGiftPresenter getFullScreenPresenter() {
        return fullScreenPresenter;
    }

    public void pause() {
        if (continueGiftPresenter != null) {
            continueGiftPresenter.pause();
        }
        if (fullScreenPresenter != null) {
            fullScreenPresenter.pause();
        }
    }

    public void stop() {
        if (continueGiftPresenter != null) {
            continueGiftPresenter.stop();
        }
        if (fullScreenPresenter != null) {
            fullScreenPresenter.stop();
        }
    }

    public void resume() {
        if (continueGiftPresenter != null) {
            continueGiftPresenter.resume();
        }
        if (fullScreenPresenter != null) {
            fullScreenPresenter.resume();
        }
    }

    public void destroy() {
        if (continueGiftPresenter != null) {
            continueGiftPresenter.release();
        }
        if (fullScreenPresenter != null) {
            fullScreenPresenter.release();
        }
    }
    /**
     * This affects only presenters created after the call.
     */
    public void setCreator(UserModel creator) {
        this.creator = creator;
    }
}
