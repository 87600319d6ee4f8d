/*
 * Puts a plain placeholder View into the layout and creates the real RoomHeartView only when the
 * first like arrives. At that point it swaps the heart view into the placeholder's slot in its
 * parent, keeping the same index and layout params. Likes come from a LikeMessageQueue listener
 * and are posted to the main looper for drawing. release clears the queue and pending posts and
 * drops the heart view.
 */
package com.cyvozo.gift.roomheart;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.business.room.ui.bean.HeartColor;

/**
 * 直播间点赞显示
 */
public class LazyRoomHeart {

    @NonNull
    private final RoomHeartContract.LikeQueue presenter;
    @NonNull
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private RoomHeartView heartView;

    public LazyRoomHeart(@NonNull final Context context) {
        // Placeholder returned by getView. It must be attached to a parent before the first like
        // for the swap to happen.
        view = new View(context);
        final LikeMessageQueue messageQueue = new LikeMessageQueue();
        messageQueue.setListener(new RoomHeartContract.LikeListener() {
            @Override
            public void onLike(final HeartColor color, final int likeId) {
                // Without a parent the like is dropped and the field stays null, so the next like
                // tries the swap again.
                if (heartView == null) {
                    final RoomHeartView heartView = new RoomHeartView(context);
                    final ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent == null) return;
                    final int index = parent.indexOfChild(view);
                    parent.removeView(view);
                    parent.addView(heartView, index, view.getLayoutParams());
                    LazyRoomHeart.this.heartView = heartView;
                }
                // Runs heartView.onLike on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This reads the field, not the local above, at the time the runnable
                        // runs. release removes pending runnables before nulling the field.
                        heartView.onLike(color, likeId);
                    }
                });
            }
        });
        presenter = messageQueue;
    }

    public View getView() {
        return view;
    }

    public void setVisibility(int visibility) {
        // Before the first like there is no heart view, so the call has no effect and the value is
        // not stored.
        if (heartView != null) {
            heartView.setVisibility(visibility);
        }
    }

    public void release() {
        // Clears queued likes first, then pending posts, so no runnable reaches the heart view
        // after it is reset.
        presenter.clear();
        handler.removeCallbacksAndMessages(null);
        if (heartView != null) {
            heartView.reset();
            heartView = null;
        }
    }

    public RoomHeartContract.LikeQueue getPresenter() {
        return presenter;
    }
}
