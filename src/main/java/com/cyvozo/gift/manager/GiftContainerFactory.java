/*
 * Builds and keeps the gift display parts for one room: combo gift containers, the
 * ContinueGiftPresenter that drives them, and the full-screen gift container with its
 * FullScreenGiftContainer2 presenter. The Context is held weakly, so each create method returns
 * null once that Context is gone. Each container creation overwrites continueContainer.
 * createContinueGiftPresenter binds the presenter to whichever container was made last, so a
 * container must be created before the presenter. The pause, resume, stop and start methods reach
 * only the presenters that already exist and skip any still null.
 */
package com.cyvozo.gift.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvozo.gift.continuegift.ContinueGiftPresenter;
import com.cyvozo.gift.continuegift.ContinueGiftViewContainer;
import com.cyvozo.gift.fullscreen.FullScreenGiftContainer;
import com.cyvozo.gift.fullscreen.FullScreenGiftContainer2;
import com.cyvozo.gift.util.ViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.lang.ref.WeakReference;

public class GiftContainerFactory {
    private ContinueGiftPresenter continuePresenter;
    private FullScreenGiftContainer2 fullScreenPresenter;

    private String roomTag;
    private WeakReference<Context> contextRef;
    /**
     * This holds the last container built by any of the three create container methods, and
     * createContinueGiftPresenter and getContinueGiftContainerId both read it.
     */
    private ContinueGiftViewContainer continueContainer;

    /**
     * Presenter creation and isCreatorUser read this field. setCreator replaces it without
     * touching presenters that are already built.
     */
    private UserModel creator;
    private String liveId;
    /**
     * @param roomTag 房间tag
     * @param mCreator 主播model
     * @param liveId 直播liveid
     */
    public GiftContainerFactory(Context context, String roomTag, UserModel mCreator, String liveId) {
        this.roomTag = roomTag;
        creator = mCreator;
        this.liveId = liveId;
        // The Context is held weakly so that this factory does not by itself keep it reachable.
        this.contextRef = new WeakReference<>(context);
    }

    public ViewGroup createContinueGiftContainer() {
        if (contextRef.get() == null) {
            return null;
        }
        // This passes false here, while the two creator variants below pass true, and the large
        // variant adds a fourth true argument.
        continueContainer = new ContinueGiftViewContainer(contextRef.get(), roomTag, false);
        // The generated id lets callers look the container up again through
        // getContinueGiftContainerId.
        continueContainer.setId(ViewHelper.generateViewId());
        return continueContainer;
    }

    public ViewGroup createCreatorContinueGiftContainer() {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        continueContainer = new ContinueGiftViewContainer(context, roomTag, true);
        continueContainer.setId(ViewHelper.generateViewId());
        return continueContainer;
    }

    public ViewGroup createLargeCreatorContinueGiftContainer() {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        continueContainer = new ContinueGiftViewContainer(context, roomTag, true, true);
        continueContainer.setId(ViewHelper.generateViewId());
        return continueContainer;
    }

    public ContinueGiftPresenter createContinueGiftPresenter() {
        // The current continueContainer is passed in, so call a create container method first.
        // Calling this again replaces the presenter that addContinueGiftView and the lifecycle
        // methods use.
        continuePresenter = new ContinueGiftPresenter(roomTag, continueContainer, creator, liveId);
        return continuePresenter;
    }

    public int getContinueGiftContainerId() {
        // A value of -1 means no container has been created yet.
        return continueContainer == null ? -1 : continueContainer.getId();
    }

    public void addContinueGiftView(int uid, ViewGroup viewGroup) {
        // Nothing happens until createContinueGiftPresenter has run, because the uid has to be
        // queued on that presenter.
        if (continuePresenter == null) {
            return;
        }
        // Each call adds a new container tagged with ContinueGiftPresenter.multiLoopTag rather
        // than roomTag. Its creator flag is true only when the signed-in user is this room's
        // creator.
        ContinueGiftViewContainer continueGiftViewContainer = new ContinueGiftViewContainer(contextRef.get(), ContinueGiftPresenter.multiLoopTag, isCreatorUser());
        viewGroup.addView(continueGiftViewContainer);
        // The uid is queued only after its container has been attached to viewGroup.
        continuePresenter.addUserQueue(uid);
    }

    public void removeContinueGiftUser(int uid) {
        if (continuePresenter == null) {
            return;
        }
        continuePresenter.removeUserQueue(uid);
    }

    private boolean isCreatorUser() {
        // This is false when no creator is set; otherwise it compares the creator's id with the
        // current uid from UserManager.
        return creator != null && creator.id == UserManager.getInstance().getUid();
    }

    public ViewGroup createFullScreenGiftContainer() {
        if (contextRef.get() == null) {
            return null;
        }
        // The presenter is built from the current creator and kept in fullScreenPresenter, so
        // getFullScreenPresenter and the lifecycle methods can reach it after the view is
        // returned.
        fullScreenPresenter = new FullScreenGiftContainer2(creator);
        FullScreenGiftContainer fullScreenGiftContainer = new FullScreenGiftContainer(contextRef.get());
        fullScreenGiftContainer.setPresenter(fullScreenPresenter);
        fullScreenGiftContainer.setId(ViewHelper.generateViewId());
        return fullScreenGiftContainer;
    }

    public FullScreenGiftContainer2 getFullScreenPresenter() {
        return fullScreenPresenter;
    }

    public void pause() {
        if (continuePresenter != null) {
            continuePresenter.onPause();
        }
        if (fullScreenPresenter != null) {
            fullScreenPresenter.onPause();
        }
    }

    public void resume() {
        if (continuePresenter != null) {
            continuePresenter.onResume();
        }
        if (fullScreenPresenter != null) {
            fullScreenPresenter.onResume();
        }
    }

    /**
     * stop makes the same onPause calls as pause, so for both presenters the two methods have the
     * same effect.
     */
    public void stop() {
        if (continuePresenter != null) {
            continuePresenter.onPause();
        }
        if (fullScreenPresenter != null) {
            fullScreenPresenter.onPause();
        }
    }

    /**
     * start calls onStart, not onResume, on each presenter that exists.
     */
    public void start() {
        if (continuePresenter != null) {
            continuePresenter.onStart();
        }
        if (fullScreenPresenter != null) {
            fullScreenPresenter.onStart();
        }
    }

    public void setCreator(UserModel userModel) {
        this.creator = userModel;
    }
}
