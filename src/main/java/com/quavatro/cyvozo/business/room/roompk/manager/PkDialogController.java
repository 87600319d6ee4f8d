/*
 * Receives PK invitation and start events from a PkMessageHandler registered on the shared
 * RoomMessageHub and turns them into dialog changes on the main thread. Each callback posts its UI
 * work through one static main-looper Handler, then reaches the fragment-package
 * PkDialogController singleton with the host's support FragmentManager, so the context passed in
 * must be a FragmentActivity. The constructor registers the handler at once, and release() is the
 * counterpart that unregisters it, clears the singleton's fragments and drops the static
 * liveModel. The matching and multiRoom flags are set from outside; matching is cleared when a PK
 * starts or a PK message arrives.
 */
package com.quavatro.cyvozo.business.room.roompk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.message.RoomMessageHub;
import com.quavatro.cyvozo.business.room.roompk.PkMessageHandler;
import com.quavatro.cyvozo.business.room.roompk.listener2.PkRoomListener;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitedFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitingRejectEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PkNewFunRemider;
import com.quavatro.cyvozo.business.room.roompk.listener.PkEventListener;
import com.quavatro.cyvozo.business.room.roompk.util.PkTracker;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.CountDownDialog;
import com.quavatro.cyvozo.business.room.roompk.ui.fragment.InvitingFriendsDialogFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.CreateRoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

/**
 * Reacts to PK room events by showing and dismissing the PK dialogs.
 */
public class PkDialogController implements PkEventListener {
    private final String logTag = PkDialogController.class.getName();
    private Context context;
    private PkRoomListener roomProxy;
    /**
     * Static, so all instances share it: the latest constructor call overwrites it and release()
     * clears it for every instance.
     */
    public static LiveModel liveModel;
    private PkMessageHandler roomListener;
    /**
     * Cleared by onPkStart, when a roomProxy is set, and by every onPkMessage; set to true only
     * through setMatching.
     */
    private boolean matching = false;
    /**
     * When true, onInvitedFriends drops invitations before logging them.
     */
    private boolean multiRoom = false;
    /**
     * Shared by all instances; each callback posts its UI work here so it runs on the main thread
     * whatever thread delivered the event.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * model must be non-null, because its id is logged before the listener is registered.
     */
    public PkDialogController(Context context, PkRoomListener callback, LiveModel model) {
        this.context = context;
        this.roomProxy = callback;
        this.liveModel = model;
        Logger.info(logTag, "liveModel->" + model.id);
        initRoomListener();
    }

    /**
     * Unregisters any earlier handler before creating a new one, so the hub holds at most one
     * handler from this controller; this instance becomes its invite listener.
     */
    private void initRoomListener() {
        if (roomListener != null) {
            RoomMessageHub.getInstance().unregisterObserver(roomListener);
            roomListener = null;
        }
        roomListener = new PkMessageHandler();
        roomListener.setInviteListener(this);
        RoomMessageHub.getInstance().registerObserver(roomListener);
    }

    @Override
    public void onPkStart(PKStartEntity pkStartEntity) {
        // Clears every PK dialog fragment before the countdown dialog takes over, then ends
        // matching; with no roomProxy the post does nothing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (roomProxy != null) {
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController.getInstance().removeAllFragments(fragmentManager);
                    CountDownDialog countDownDialog ;
                    // A new countdown dialog is built for each start and handed the entity through
                    // checkPkStartEntity; no reference to it is kept in a field.
                    countDownDialog = new CountDownDialog(context);
                    countDownDialog.checkPkStartEntity(pkStartEntity);
                    setMatching(false);
                }
            }
        });

    }

    @Override
    public void onPkNewFunReminder(PkNewFunRemider entity) {
        if (entity != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // roomProxy is cast to CreateRoomFragment, so the reminder requires the proxy
                    // to be that fragment; any other PkRoomListener throws ClassCastException
                    // here.
                    if (roomProxy != null)
                        ((CreateRoomFragment) roomProxy).showPkNewFunReminder(entity.getC());
                }
            });
        }
    }

    @Override
    public void onInvitedFriends(InvitedFriendsEntity invitedFriendsEntity) {
        // Ignored in multi-room mode and while a PK runs. Otherwise the entity must be non-null,
        // since it is logged before any check.
        if (multiRoom) return;
        Logger.info(logTag, "invitedFriendResult-->" + invitedFriendsEntity.toString());
        // The invitation is shown only when no PK is in progress. The tracking call runs at once
        // on the calling thread, while the dialog waits for the main thread.
        if (roomProxy != null && !roomProxy.isPkInProgress()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    // The dialog is shown under the tag "invited_friend" with the inviting user
                    // taken from getU().
                    com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController.getInstance().showDialog(fragmentManager, "invited_friend", invitedFriendsEntity.getU());
                }
            });
            PkTracker.trackInvitingAccepted(invitedFriendsEntity.getU().getId());
        }
    }


    @Override
    public void onInvitingReject(InvitingRejectEntity invitingRejectEntity) {
        // Logged before the null check, so a null entity is logged as "null" and then ignored.
        Logger.info(logTag, "invitedNoResponseResult-->" + invitingRejectEntity);
        if (invitingRejectEntity != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String invited_response = invitingRejectEntity.getC();
                    ToastUtils.show(invited_response);
                    // Looks up the open inviting-friends dialog by the tag "invitingFriends"; if
                    // it is not showing, only the toast appears.
                    InvitingFriendsDialogFragment invitingFriendsDialogFragment = (InvitingFriendsDialogFragment) ((FragmentActivity) context).getSupportFragmentManager()
                            .findFragmentByTag("invitingFriends");
                    if (invitingFriendsDialogFragment != null) {
                        invitingFriendsDialogFragment.showReject(invitingRejectEntity);
                    }
                }

            });
        }
    }

    @Override
    public void onPkMessage(String content) {
        // Runs for null content too: only the toast is skipped, while matching is still reset and
        // the top fragment removed.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (content != null) {
                    ToastUtils.show(content);
                }
                matching = false;
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController.getInstance().removeTopFragment(fragmentManager);
            }


        });
    }

    /**
     * Unregisters first so no new events arrive, then removes fragments only while the activity is
     * alive (isDestroyed exists only from API 17, so older devices check isFinishing alone), then
     * resets the singleton in every case.
     */
    public void release() {
        if (roomListener != null) {
            RoomMessageHub.getInstance().unregisterObserver(roomListener);
            roomListener = null;
        }
        // The cast to FragmentActivity comes before the instanceof check, so a context that is not
        // a FragmentActivity throws here.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!((Activity) context).isDestroyed()) {
                    com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController.getInstance().removeAllFragments(fragmentManager);
                }
            } else {
                com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController.getInstance().removeAllFragments(fragmentManager);
            }
        }
        com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController.getInstance().reset();
        if (liveModel != null) {
            liveModel = null;
        }

    }

    public boolean isMatching() {
        return matching;
    }

    public void setMatching(boolean matching) {
        this.matching = matching;
    }

    public void setMultiRoom(boolean multiRoom) {
        this.multiRoom = multiRoom;
    }
}
