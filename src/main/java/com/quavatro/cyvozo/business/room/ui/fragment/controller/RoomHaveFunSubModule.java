/*
 * Drives the room's interactive "fun" plugin for private, portrait rooms. It turns
 * ActionListEvents into state on a RoomOperView, opens H5 dialogs, and polls voting results into a
 * popup. Events arrive over the default EventBus while the module is started, and
 * onEventMainThread picks out control, status and public actions and passes them to three handlers
 * in that order. The handlers and the HTTP callback share the dialog references, two timers and
 * the flags shareDialogShown, votingDialogShown and moduleStarted. setOperView must be called
 * before any event arrives, because the handlers dereference operView without a null check.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.entity.roomparam.CommonAction;
import com.quavatro.cyvozo.business.room.model.RoomPluginCtrl;
import com.quavatro.cyvozo.business.room.model.ValueFlag;
import com.quavatro.cyvozo.business.room.roomhavefun.H5DialogLauncher;
import com.quavatro.cyvozo.business.room.roomhavefun.LiveVoteTracker;
import com.quavatro.cyvozo.business.room.roomhavefun.event.ActionListEvent;
import com.quavatro.cyvozo.business.room.roomhavefun.model.VotingListModel;
import com.quavatro.cyvozo.business.room.roomhavefun.model.VotingModel;
import com.quavatro.cyvozo.business.room.roomhavefun.widget.VotingListPopup;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.fragment.giftwall.util.LifecycleHandler;
import com.quavatro.cyvozo.business.room.ui.fragment.giftwall.util.TimerUtils;
import com.quavatro.cyvozo.business.room.ui.view.RoomOperView;
import com.quavatro.cyvozo.business.room.util.RoomUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RoomHaveFunSubModule extends BaseRoomModule {

    private InKeH5Dialog h5Dialog;
    /**
     * True while the voting popup is on screen; the popup's dismiss listener clears it, and it is
     * also sent with click tracking.
     */
    private boolean votingDialogShown;
    /** Set while an H5 dialog of this module is open: the voting popup waits meanwhile. */
    private boolean shareDialogShown;
    private VotingListPopup votingDialog;
    /**
     * Runs the end-of-cooldown task built by scheduleVotingTask; it is replaced each time a
     * control action restarts the cycle.
     */
    private DelayedTaskRunner cdTimer;
    /**
     * Drives repeated voting-result polling; responses, failures and teardown paths release it.
     */
    private DelayedTaskRunner votingTimer;
    private RoomOperView operView;
    /**
     * Lets a response that lands after onStop skip scheduling another poll.
     */
    private boolean moduleStarted;

    public RoomHaveFunSubModule(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        moduleStarted = true;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        moduleStarted = false;
        EventBus.getDefault().unregister(this);
        // Both timers are released so no scheduled task runs against a stopped module; the popup
        // dismiss sits in a try so a failure there does not escape onStop.
        TimerUtils.releaseTimer(cdTimer);
        TimerUtils.releaseTimer(votingTimer);
        if (votingDialog != null && votingDialog.isShowing()) {
            try {
                votingDialog.dismiss();
                votingDialog = null;
            } catch (Throwable throwable) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (null != h5Dialog && h5Dialog.isShowing()) {
            h5Dialog.dismiss();
        }
    }

    public void setOperView(RoomOperView oper_container) {
        operView = oper_container;
    }

    public void onEventMainThread(ActionListEvent event) {

        LiveModel mLiveModel = getLiveModel();

        // Public rooms and landscape mode ignore the whole action list.
        if (mLiveModel.isPublic() || fragment.isLandscapeMode()) {
            return;
        }

        CommonAction controlAction = null;
        CommonAction statusAction = null;
        CommonAction publicAction = null;

        try {
            List<CommonAction> views = event.actions;
            // A later entry with the same id overwrites an earlier one, so each handler sees the
            // last matching action; nulls and other ids are skipped.
            for (int i = 0; i < views.size(); i++) {
                CommonAction action = views.get(i);
                if (action == null) {
                    continue;
                }

                if ("impendant".equals(action.getId())) {
                    controlAction = action;
                    continue;
                }

                if ("imtoastmsg".equals(action.getId())) {
                    statusAction = action;
                    continue;
                }

                if ("impublic".equals(action.getId())) {
                    publicAction = action;
                    continue;
                }
            }
            // Handlers run in the order control, status, public; because all share one try, a
            // throw in one is logged and skips those after it.
            if (controlAction != null) {
                handleControlAction(controlAction);
            }

            if (statusAction != null) {
                handleStatusAction(statusAction);
            }

            if (publicAction != null) {
                handlePublicAction(publicAction);
            }
        } catch (Throwable e) {
            Logger.error("", e);
        }

    }

    private void handlePublicAction(CommonAction publicAction) {
        int status = RoomUtils.getStatus(publicAction);
        String awake_h5 = RoomUtils.getAwakeH5Url(publicAction);
        RoomUtils.getPluginId(publicAction);

        // The ext info is stored for every status and then cleared again for 1 and 2, so it
        // survives only for other statuses such as 3.
        String extInfo = publicAction.getExt_info();
        RoomUtils.setExtInfo(extInfo);
        if (status == 1) {
            RoomUtils.setExtInfo(null);
        }
        // Status 2 tears the plugin down: the open H5 dialog, the icon countdown and voting
        // polling all stop, and the icon is reset.
        if (status == 2) {
            RoomUtils.setExtInfo(null);
            try {
                if (h5Dialog != null && h5Dialog.isShowing()) {
                    h5Dialog.dismiss();
                }
                operView.stopFunTimer();
                TimerUtils.releaseTimer(votingTimer);
            } catch (Throwable throwable) {
                Logger.error("RoomHaveFunSubModule", "", throwable);
            }
            resetOperView();
        }
        // Status 3 with an awake URL opens that URL as an H5 dialog unless the room is in full
        // screen; polling is released before the guards below, so it stops even when no dialog
        // opens.
        if (status == 3 && !TextUtils.isEmpty(awake_h5) && !RoomUtils.isFullScreen()) {
            TimerUtils.releaseTimer(votingTimer);

            LiveModel mLiveModel = getLiveModel();
            if (mLiveModel != null && mLiveModel.isPublic()) {
                return;
            }
            if (fragment.isLandscapeMode()) {
                return;
            }
            if (fragment.isOverlayShown) {
                return;
            }
            // A true result from the gift wall's runPendingActions also cancels opening the
            // dialog.
            if (fragment.getFragmentByType(GiftWallController.class).runPendingActions()) {
                return;
            }

            ValueFlag params = RoomUtils.parseRoomParams(awake_h5);
            // The old dialog's dismiss listener is detached first, so closing it does not reset
            // the flags, leave clean mode or call onLiveEnd while its replacement is opening.
            if (h5Dialog != null) {
                if (h5Dialog.isShowing()) {
                    h5Dialog.setOnDismissListener(null);
                    h5Dialog.dismiss();
                }
                h5Dialog = null;
            }
            h5Dialog = H5DialogLauncher.showSimpleH5Dialog(getRoomActivity(), awake_h5, params.amount, params.enabled);
            fragment.enterPkSetup();
            shareDialogShown = true;
            fragment.setCleanMode(true);

            // Closing the dialog undoes the setup above and also clears the full-screen flag.
            h5Dialog.setOnDismissListener(dialog -> {

                shareDialogShown = false;
                fragment.setCleanMode(false);
                fragment.onLiveEnd();
                RoomUtils.setFullScreen(false);
            });

        } else if (status == 3 && !TextUtils.isEmpty(awake_h5) && RoomUtils.isFullScreen()) {
            // In full screen the ext info is kept and only polling stops; no dialog opens.
            RoomUtils.setExtInfo(extInfo);
            TimerUtils.releaseTimer(votingTimer);
        }
    }

    private void handleControlAction(CommonAction controlAction) {
        // All three views must exist for the "on" branch; if any is missing, the plugin is handled
        // as switched off.
        if (controlAction.getVisibility() == 0 && operView.funContainer != null && operView.funProgressBar != null &&
                operView.funImage != null) {
            // 开关项为打开状态
            int plugin_id;
            operView.showFun();

            final CommonAction action = controlAction;
            int expired_time = (int) action.getExpired_time();
            int sw_cd_time = RoomUtils.getSwCdTime(action);
            plugin_id = RoomUtils.getPluginId(action);
            String sw_icon = RoomUtils.getSwIcon(controlAction);
            final String url = RoomUtils.getOpenH5Url(controlAction);
            // With no URL the method returns after showing the icon, which also skips the
            // voting-results request at the end.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            operView.startFunImageRotation(sw_icon);

            // Dismissing this dialog clears shareDialog and clean mode again and calls onLiveEnd.
            operView.funProgressBar.setOnClickListener(v -> {
                if (!ClickUtils.isFastClick(v)) {
                    fragment.enterPkSetup();
                    shareDialogShown = true;
                    fragment.setCleanMode(true);

                    ValueFlag params = RoomUtils.parseRoomParams(url);
                    h5Dialog = H5DialogLauncher.showSimpleH5Dialog(getRoomActivity(), url, params.amount, params.enabled);
                    h5Dialog.setOnDismissListener(dialog -> {
                        shareDialogShown = false;
                        fragment.setCleanMode(false);
                        fragment.onLiveEnd();
                    });

                    int pluginId = RoomUtils.getPluginId(action);
                    LiveVoteTracker.trackVote("click", pluginId, votingDialogShown);
                }
            });
            operView.setFunProgressBarCountdownListener();
            // Unlike the progress-bar handler, this dialog's dismiss also clears the full-screen
            // flag; ClickUtils filters rapid repeat taps on both views.
            operView.funImage.setOnClickListener(v -> {

                if (!ClickUtils.isFastClick(v)) {
                    fragment.enterPkSetup();
                    shareDialogShown = true;
                    fragment.setCleanMode(true);

                    ValueFlag params = RoomUtils.parseRoomParams(url);
                    h5Dialog = H5DialogLauncher.showSimpleH5Dialog(getRoomActivity(), url, params.amount, params.enabled);
                    h5Dialog.setOnDismissListener(dialog -> {
                        shareDialogShown = false;
                        fragment.setCleanMode(false);
                        fragment.onLiveEnd();
                        RoomUtils.setFullScreen(false);
                    });
                    LiveVoteTracker.trackVote("click", plugin_id, votingDialogShown);
                }
            });

            // Time left beyond the cooldown is waited out on cdTimer. For example, expired_time
            // 100 and sw_cd_time 30 schedule the task after 70 s, and it then shows a 30 s
            // countdown. The old runner is released first so its pending task cannot also fire.
            if (expired_time > sw_cd_time) {
                TimerUtils.releaseTimer(cdTimer);
                cdTimer = null;
                cdTimer = new DelayedTaskRunner();
                scheduleVotingTask(cdTimer, action, expired_time, sw_cd_time);

            } else {
                operView.stopFunTimer();
                resetOperView();
                operView.funContainer.setVisibility(View.VISIBLE);
                if (expired_time > 0// 图标工作中
                        ) {
                    operView.funImage.setVisibility(View.GONE);
                    operView.funProgressBar.setVisibility(View.VISIBLE);
                    // Both values are converted to milliseconds: with sw_cd_time 30 and
                    // expired_time 20, the bar gets a total of 30000 and starts at 20000.
                    int total = sw_cd_time * 1000;
                    int start = expired_time * 1000;

                    operView.startFunCountdown(total, start);
                } else {
                    // With no time left, the static icon is shown instead of the progress bar.
                    operView.funProgressBar.setVisibility(View.GONE);
                    operView.funImage.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // When the plugin is off or its views are missing, this closes the H5 dialog, stops
            // the countdown and polling, and resets the icon.
            try {
                if (h5Dialog != null && h5Dialog.isShowing()) {
                    h5Dialog.dismiss();
                }
                operView.stopFunTimer();
                TimerUtils.releaseTimer(votingTimer);
            } catch (Throwable throwable) {
                Logger.error("RoomHaveFunSubModule", "", throwable);
            }
            resetOperView();
        }

        // This runs after both branches, so every control action except one with an empty URL
        // triggers a fresh voting-results request.
        try {
            int plugin_id = RoomUtils.getPluginId(controlAction);
            requestVotingResults(getRoomName(), String.valueOf(getLiveModel().creator.id), plugin_id);
        } catch (Throwable e) {
            Logger.error("", e);
        }

    }

    private void handleStatusAction(CommonAction statusAction) {
        // Visibility 0 only reveals the container; any other value stops the countdown and resets
        // the icon.
        if (statusAction.getVisibility() == 0 && operView.funContainer != null && operView.funImage != null) {
            operView.funContainer.setVisibility(View.VISIBLE);
        } else {
            operView.stopFunTimer();
            resetOperView();
        }
    }

    /**
     * Fetches voting results for the room, the creator id and the plugin. A successful response
     * may schedule this same call again, forming a polling loop that ends on failure, on a
     * response without a repeat interval, or after onStop.
     */
    private void requestVotingResults(final String liveid, final String live_uid, final int pluginId) {
        RoomPluginCtrl.getVotingResults(liveid, live_uid, pluginId, new HttpCallback<ObjectResponse<VotingModel>>() {
            @Override
            public void onSuccess(ObjectResponse<VotingModel> o) {
                onVotingResponse(o);
            }

            public void onVotingResponse(ObjectResponse<VotingModel> model) {
                // The previous runner is released before a new one may be scheduled below.
                TimerUtils.releaseTimer(votingTimer);
                if (model == null || model.getData() == null) {
                    return;
                }

                final VotingModel votingModel = model.getData();
                if (votingModel == null) {
                    return;
                }

                // UI work is posted through operView so it runs on the UI thread.
                operView.post(() -> {
                    try {
                        VotingListModel votingListModel = votingModel.voting_info;
                        // Polling repeats only for interval_type 2 with a positive interval given
                        // in seconds; for example, interval_time 15 schedules the next request
                        // after 15000 ms.
                        if (moduleStarted && votingListModel != null && votingListModel.interval_type == 2 && votingListModel.interval_time > 0) {
                            votingTimer = new DelayedTaskRunner();
                            votingTimer.schedule(new DelayedRunnable() {
                                @Override
                                public void run() {
                                    RoomHaveFunSubModule.this.requestVotingResults(liveid, live_uid, pluginId);
                                }
                            }, votingListModel.interval_time * 1000);
                        }


                        if (votingListModel == null) {
                            return;
                        }
                        // Polling already continues at this point, but no popup is shown while an
                        // overlay is up, the gift wall reports pending actions, the live has ended
                        // or the landscape view is cleaned.
                        if (fragment.isOverlayShown) {
                            return;
                        }
                        if (fragment.getFragmentByType(GiftWallController.class).runPendingActions()) {
                            return;
                        }
                        if (fragment.isLiveEnded) {
                            return;
                        }
                        if (fragment.isLandscapeCleaned()) {
                            return;
                        }
                        if (votingDialog != null) {
                            try {
                                votingDialog.dismiss();
                                votingDialog = null;
                            } catch (Throwable t) {
                            }
                        }

                        // The popup is rebuilt on every response; while an H5 dialog of this
                        // module is open, it is built but not shown, so votingDialogShown stays
                        // false.
                        votingDialog = new VotingListPopup(getRoomActivity(), votingListModel);
                        votingDialog.setOnDismissListener(() -> votingDialogShown = false);
                        if (!shareDialogShown) {
                            votingDialog.showAtAnchor(operView.chatView, operView.funContainer, true);
                            votingDialogShown = true;
                        }
                    } catch (Throwable throwable) {
                        Logger.error("", throwable);
                    }
                });
            }

            @Override
            public void onFail(int i, String s) {
                // A failed request ends polling.
                TimerUtils.releaseTimer(votingTimer);
            }
        }).subscribe(new DefaultSubscriber("RoomFragment checkVotingResults()"));
    }

    /**
     * Waits (expired_time - sw_cd_time) seconds, then requests voting results. When a cooldown
     * remains, it starts the icon countdown for sw_cd_time seconds through a LifecycleHandler tied
     * to this module.
     */
    private void scheduleVotingTask(DelayedTaskRunner timer, final CommonAction action, long expired_time, final int sw_cd_time) {
        DelayedRunnable getVotingTask = new DelayedRunnable() {
            @Override
            public void run() {

                try {
                    int plugin_id = RoomUtils.getPluginId(action);
                    requestVotingResults(getRoomName(), String.valueOf(getLiveModel().creator.id), plugin_id);
                } catch (Throwable e) {
                    Logger.error("", e);
                }

                if (operView != null) {
                    operView.stopFunTimer();
                }
                if (sw_cd_time > 0) {
                    new LifecycleHandler(RoomHaveFunSubModule.this).post(() -> {
                        if (operView != null) {
                            operView.showFunCountdown(sw_cd_time);
                        }
                    });
                }
            }
        };
        timer.schedule(getVotingTask, (expired_time - sw_cd_time) * 1000);
    }

    /**
     * This null check on operView is absent in the handlers, which use operView directly.
     */
    private void resetOperView() {
        if (operView != null) {
            operView.resetFunImage();
        }
    }

    /**
     * Lets other parts of the room close the voting popup; it acts only while the popup is flagged
     * and still showing.
     */
    public void runPendingActions() {
        if (votingDialogShown && votingDialog != null && votingDialog.isShowing()) {
            votingDialog.dismiss();
        }
    }
}
