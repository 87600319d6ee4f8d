/*
 * Counts down 3, 2, 1 on screen inside a dialog, one step per second. It then dismisses the dialog
 * and passes the task to the room fragment's showTask. The constructor posts the first tick with
 * no delay, so counting starts as soon as the view is built. cancelCountDown removes pending ticks
 * and drops the handler, after which this view cannot tick again.
 */
package com.quavatro.cyvozo.business.room.adsvideo.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.BaseRoomFragment;

/**
 * 直播广告-倒数计时的view
 */

public class CountDownView extends FrameLayout {
    private Context context;
    private Dialog dialog;
    private LiveAdsListEntity.TasksBean tasksBean;
    private TextView countdownText;
    /**
     * Seconds still to show. Each tick displays the value and then decrements it, so the text
     * reads 3, 2, 1, and the tick one second after "1" finishes.
     */
    private int countdown = 3;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs this view, so ticks
     * run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public CountDownView(@NonNull Context context, Dialog dialog, LiveAdsListEntity.TasksBean tasksBean) {
        super(context);
        this.context = context;
        this.dialog = dialog;
        this.tasksBean = tasksBean;
        LayoutInflater.from(context).inflate(R.layout.video_ads_dialog_count_down, this, true);
        bindViews();

        handler.postDelayed(tickRunnable, 0);
    }

    private void bindViews() {
        countdownText = (TextView) this.findViewById(R.id.tv_countdown);
    }

    private void tick() {
        if (countdown <= 0) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // RoomActivity is checked before CreateRoomActivity. The live fragment or the room
            // fragment receives the task, and a null fragment is skipped.
            if (context instanceof RoomActivity) {
                RoomActivity activity = (RoomActivity) context;
                BaseRoomFragment baseFragment = (BaseRoomFragment) activity.getLiveFragment();
                if (baseFragment != null) {
                    baseFragment.showTask(tasksBean);
                }
            } else if (context instanceof CreateRoomActivity) {
                CreateRoomActivity activity = (CreateRoomActivity) context;
                BaseRoomFragment baseFragment = (BaseRoomFragment) activity.getRoomFragment();
                if (baseFragment != null) {
                    baseFragment.showTask(tasksBean);
                }
            }

            // The finishing branch posts nothing further. Cancelling here removes any stray
            // callback and nulls the handler.
            cancelCountDown();
        } else {
            countdownText.setText("" + countdown);
            countdown--;
            handler.postDelayed(tickRunnable, 1000);
        }
    }


    /**
     * A second call does nothing because handler is already null after the first.
     */
    public void cancelCountDown() {
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
            handler = null;
        }
    }
}
