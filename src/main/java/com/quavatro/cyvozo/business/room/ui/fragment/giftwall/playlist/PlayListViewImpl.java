/*
 * Shows the public-live play menu, which is inflated lazily from a ViewStub in the room's root
 * view. updatePlayList inflates it after a 500 ms main-thread delay, and only for rooms whose
 * live_type is "public"; for other rooms it hides a menu that already exists. Clear and count-down
 * events from EventBus also inflate it on demand. A chat listener set before inflation is held and
 * handed over once the view exists. EventBus registration lasts from onStart to onStop, and onStop
 * also drops a queued inflation and cancels the menu's count-down.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.giftwall.playlist;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.controller.BaseRoomModule;
import com.quavatro.cyvozo.business.room.ui.params.EmptyMarker;
import com.quavatro.cyvozo.business.room.ui.view.ChannelPlayMenuView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.ClearSignal;
import com.quavatro.cyvozo.mechanism.event.CountDownEvent;

import de.greenrobot.event.EventBus;

public class PlayListViewImpl extends BaseRoomModule implements PlayListView {

    /**
     * Runs the delayed inflation on the main looper. onStop removes all of its callbacks, so an
     * inflation queued before stop does not run.
     */
    private final Handler mainHandler;
    /**
     * Non-null only while playMenuView is still null, and set back to null once it has been
     * applied to the view.
     */
    private RoomUserInfoBaseDialog.OnUserActionListener pendingChatListener;

    @Nullable
    private ChannelPlayMenuView playMenuView;

    public PlayListViewImpl(@NonNull RoomFragment fragment) {
        super(fragment);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        if (playMenuView != null)
            playMenuView.cancelCountDown();
    }
    @Override
    public void onStop() {
        super.onStop();
        mainHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (playMenuView != null)
            playMenuView.cancelCountDown();
    }

    /**
     * Does nothing once the menu is inflated. ViewStub.inflate takes the stub out of its parent,
     * so a later lookup returns null. The new view starts INVISIBLE and is initialised with the
     * room's id and channel_id.
     */
    private void inflatePlayMenu() {
        if(playMenuView == null) {
            ViewStub stub = (ViewStub) getRootView().findViewById(R.id.room_public_live_player_list_stub);
            if(stub != null) {
                playMenuView = (ChannelPlayMenuView) stub.inflate();
                playMenuView.setVisibility(View.INVISIBLE);
                assert playMenuView != null;
                final LiveModel liveModel = getLiveModel();
                playMenuView.init(null, liveModel.id, liveModel.channel_id);

                if (pendingChatListener != null) {
                    playMenuView.setPrivateChatListener(pendingChatListener);
                    pendingChatListener = null;
                }
            }
        }
    }




    @Override
    public void updatePlayList() {
        final LiveModel mLiveModel = getLiveModel();
        if (TextUtils.equals(mLiveModel.live_type, "public") ){
            if (playMenuView == null) {
                // Each call made inside the 500 ms window posts another inflation. The null check
                // in inflatePlayMenu keeps this to one inflate.
                mainHandler.postDelayed(()->inflatePlayMenu(), 500);
            } else {
                playMenuView.init(null, mLiveModel.id, mLiveModel.channel_id);
            }
        } else if(playMenuView != null) {
            playMenuView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPrivateChatListener(RoomUserInfoBaseDialog.OnUserActionListener onUserActionListener) {
        if(playMenuView != null) {
            playMenuView.setPrivateChatListener( onUserActionListener);
            pendingChatListener = null;
        } else {
            // Hold until playlist to be inflated.
            pendingChatListener = onUserActionListener;
        }
    }

    @Override
    public void hidePlayList() {
        if(playMenuView != null) {
            playMenuView.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetPlayList() {
        if(playMenuView != null) {
            playMenuView.refreshPlayList();
        }
    }

    /**
     * EventBus delivers these handlers on the main thread, and only between onStart and onStop. An
     * event may arrive before the delayed inflate has run, so it inflates the menu first.
     */
    public void onEventMainThread(ClearSignal clearSignal) {
        inflatePlayMenu();
        if(playMenuView != null)
            playMenuView.hidePlayList();
    }

    public void onEventMainThread(CountDownEvent event) {
        inflatePlayMenu();
        if(playMenuView != null)
            playMenuView.onCountDownEvent(event);
    }

    public void onEventMainThread(EmptyMarker event) {
        resetPlayList();
    }
}
