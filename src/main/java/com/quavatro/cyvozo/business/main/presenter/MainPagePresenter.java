/*
 * Drives the main page. start and stop hand off to MainLaunchHelper, and launch and new intents go
 * to PushIntentHandler. Back presses use a two-press exit with a 1.5 second window. All delayed
 * work runs on the one Handler created with the presenter, which the final back press clears.
 */
package com.quavatro.cyvozo.business.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance;
import com.quavatro.cyvozo.business.main.model.MainLaunchHelper;
import com.quavatro.cyvozo.business.main.model.PushIntentHandler;
import com.quavatro.cyvozo.business.main.ui.callback.MainPageView;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.db.DbManager;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;

public class MainPagePresenter {

    private static String TAG = MainPagePresenter.class.getSimpleName();

    private MainPageView view;
    private PushIntentHandler model;
    // The fuller launch helper: start's services (switches, auth) and stop's video adapt. Intents
    // stay with PushIntentHandler, which keeps the push's "from" for the link.
    private MainLaunchHelper launcher = new MainLaunchHelper();
    /**
     * Created without a Looper argument, so the presenter must be constructed on a thread that has
     * one, such as the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Back presses counted within the current exit window; reset to 0 by stop, both reset methods
     * and the delayed task.
     */
    private int clickCount = 0;

    public MainPagePresenter(MainPageView view) {
        this.view = view;
        this.model = new PushIntentHandler();
    }

    public void start() {
        launcher.initServices();
    }

    public void handleIntent(Intent intent, Context context) {
        model.handlePushIntent(intent, handler, context);
    }

    public void stop() {
        clickCount = 0;
        launcher.initVideoAdapt();
    }

    public void handleNewIntent(Intent intent, Context context) {
        model.handleLoginIntent(intent, handler, context);
    }

    public void resetClickCount() {
        clickCount = 0;
    }

    public void clearClickCount() {
        clickCount = 0;
    }

    public boolean handleBackPressed() {

        view.dismissPopups();

        // First press makes the count 1, shows the tip and schedules a reset after 1500 ms; a
        // second press before then makes it 2 and takes the exit branch, while a press after the
        // reset starts over at 1.
        clickCount++;
        boolean result = false;
        if (clickCount <= 1) {
            view.showExitTip();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickCount = 0;
                }
            }, 1500);
        } else {
            FloatingViewManager.getInstance().setVisible(false);
            ClubManagerInstance.getInstance().leaveClub();
            // Closes the shared database and resets its singleton as part of leaving the page.
            DbManager.getInstance().close();
            DbManager.getInstance().resetInstance();

            UserViewHelper.sendDefaultRequest();
            if (handler != null) {
                // Drops the pending count reset and any other queued work on this handler, since
                // the page is exiting.
                handler.removeCallbacksAndMessages(null);
            }

            result = true;
        }
        return result;
    }

    /**
     * Returns the static pushCount kept by PushIntentHandler, which is shared across presenter
     * instances.
     */
    public int getTabIndex(){
        return PushIntentHandler.pushCount;
    }


}
