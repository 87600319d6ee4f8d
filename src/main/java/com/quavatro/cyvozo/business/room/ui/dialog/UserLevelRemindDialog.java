/*
 * Shows a level-up notice in a UserLevelRemindView and closes it by itself after a duration taken
 * from the update. showLevelUp shows the dialog, fills the view and starts autoDismissTask, which
 * reposts itself on the handler every 1000 ms until the elapsed count passes durationMillis;
 * dismiss then releases the view.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.content.Context;
import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.room.entity.RoomUserLevelUpdate;
import com.quavatro.cyvozo.business.user.account.ui.view.UserLevelRemindView;

public class UserLevelRemindDialog extends CommonDialog implements UserLevelRemindView.Callback {

    private long elapsedMillis;

    private Handler handler = new Handler();

    private long durationMillis = 3000;

    private UserLevelRemindView levelView;

    Runnable autoDismissTask = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += 1000;

            // Strictly greater: with 3000 the ticks at 1000, 2000 and 3000 repost, and the fourth,
            // at 4000, dismisses.
            if (elapsedMillis > durationMillis) {

                handler.removeCallbacksAndMessages(null);

                try {
                    dismiss();

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };


    public UserLevelRemindDialog(Context context) {
        super(context);
        levelView = new UserLevelRemindView(context, this);

        this.setCanceledOnTouchOutside(true);

        this.setContentView(levelView);
    }


    public void showLevelUp(RoomUserLevelUpdate update) {
        if (null == update) {
            return;
        }
        this.show();

        durationMillis = update.dt;
        levelView.setData(update.level, update.content, update.level_url, update.tp);
        elapsedMillis = 0;
        // Zeroing the count and dropping a pending tick lets a repeated call restart the timer
        // instead of running two.
        handler.removeCallbacks(autoDismissTask);
        handler.postDelayed(autoDismissTask, 1000);
    }


    @Override
    public void dismiss() {

        super.dismiss();

        levelView.release();

    }



}
