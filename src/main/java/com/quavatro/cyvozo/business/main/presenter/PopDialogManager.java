/*
 * Runs the launch checks for app updates and account safety, and chains the dialogs that follow
 * the safety result. The safety callback records the verify state, then shows a child-lock dialog
 * when needed, the safety protocol and the minor-age dialog, in that order. Each dialog opens from
 * the previous one's dismissal, or directly when the previous one is not shown. start and stop
 * register and unregister the context and the update listener on EventBus, and the two flags
 * report which checks have finished.
 */
package com.quavatro.cyvozo.business.main.presenter;

import android.app.Activity;
import android.content.Context;

import com.quavatro.cyvozo.appupdate.presenter.AppUpdatePresenter;
import com.quavatro.cyvozo.appupdate.ui.AppUpdateController;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.safety.MinorAgeManager;
import com.quavatro.cyvozo.user.safety.SafetyCallbacks;
import com.quavatro.cyvozo.user.safety.SafetyProtocolManager;
import com.quavatro.cyvozo.user.safety.TeenagerProtocolManager;
import com.quavatro.cyvozo.user.safety.checker.SafetyChecker;

import de.greenrobot.event.EventBus;

public class PopDialogManager {
    private Context context;
    private boolean safetyChecked = false;
    private boolean updateChecked = false;

    private AppUpdatePresenter appUpdateChecker;
    private SafetyChecker safetyChecker;

    /**
     * Verify value from the last safety callback; showSafetyDialog reads it, so it is set before
     * the dialog chain starts.
     */
    private int verifyState;

    public PopDialogManager(Context context) {
        this.context = context;

        // updateListener is a field initializer, and field initializers run before the constructor
        // body, so it is already set here.
        appUpdateChecker = new AppUpdatePresenter(updateListener);

        safetyChecker = new SafetyChecker();
        safetyChecker.setListener(new SafetyCallbacks.SafetyVerifyListener() {
            @Override
            public void onVerify(int verify, boolean lock) {
                safetyChecked = true;
                verifyState = verify;
                checkLock(lock);
            }
        });
    }

    private AppUpdateController updateListener = new AppUpdateController() {
        @Override
        public void onComplete() {
            updateChecked = true;
        }
    };


    public void start() {
        if (!EventBus.getDefault().isRegistered(context)) {
            EventBus.getDefault().register(context);
        }
        updateListener.registerEventBus();
    }

    public void checkPopups() {
        checkSafety();
        checkUpdate();
    }

    public void checkUpdate() {
        appUpdateChecker.checkUpdate(context, "launcher");
    }

    public void checkSafety() {
        safetyChecker.check(UserManager.getInstance().getUid());
    }

    private void checkLock(final boolean lock) {
        // The child-lock dialog appears at most once per process, tracked by the static
        // protocolShown flag; when it is shown, the protocol follows from its dismiss callback.
        if (!TeenagerProtocolManager.protocolShown && lock) {
            DMGT.showChildLockDialog(context, dialog -> showSafetyProtocol());
            TeenagerProtocolManager.protocolShown = true;
        } else {
            showSafetyProtocol();
        }
    }

    private void showSafetyProtocol() {
        // context must be an Activity here, since it is cast for the protocol and teenager
        // dialogs.
        boolean mSafetyProtocolShown = SafetyProtocolManager.getInstance().show((Activity)context, dialog -> showSafetyDialog());
        if (!mSafetyProtocolShown)
            showSafetyDialog();
    }

    private void showSafetyDialog() {
        if (MinorAgeManager.getInstance().isMinorOpen()) {
            boolean bindPhone = false;
            switch (verifyState) {
                // Fall-through: -2 sets bindPhone and drops into the break of -1, so both -2 and
                // -1 show the teenager dialog, with phone binding only for -2. Any other verify
                // value returns without a dialog.
                case -2:
                    bindPhone = true;
                case -1:
                    break;
                default:
                    return;
            }
            boolean force = MinorAgeManager.getInstance().isMinorVerifyForced();
            TeenagerProtocolManager.getInstance().show(bindPhone, force, (Activity)context, null);
        }
    }

    public void stop() {
        EventBus.getDefault().unregister(context);
        updateListener.unregisterEventBus();
    }

    public boolean isUpdateChecked() {
        return updateChecked;
    }

    public boolean isSafetyChecked() {
        return safetyChecked;
    }
}
