/*
 * Lists ads tasks in a pull-to-refresh RecyclerView and shows a ticking countdown of the remaining
 * task time. A pull calls both loadAdsList and loadAdsListFor with the current live id. The
 * presenter replies through setLiveAdsList, which stores the entity, updates the countdown, and
 * refills the task list the adapter already holds. showLoading cancels and drops the scheduler and
 * its task, so the next list creates fresh ones. Otherwise a later list only changes videoTime
 * while the running task keeps ticking. The intro text and image open the stored tutorial HTML,
 * and showTask opens a confirm dialog.
 */
package com.quavatro.cyvozo.business.room.adsvideo.ui.view;

import org.aspectj.lang.JoinPoint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.refresh.RefreshPositionChecker;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedRunnable;
import com.quavatro.cyvozo.base.utils.concurrent.timer.DelayedTaskRunner;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.adsvideo.AdsVideoContract;
import com.quavatro.cyvozo.business.room.adsvideo.entity.LiveAdsListEntity;
import com.quavatro.cyvozo.business.room.adsvideo.ui.adapter.LiveAdsAdapter;
import com.quavatro.cyvozo.business.room.adsvideo.ui.dialog.LiveAdsDialog;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitor;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.serenegiant.utils.UIThreadHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播广告-广告列表view
 */

public class LiveAdsListView extends FrameLayout implements View.OnClickListener, AdsVideoContract.AdsListView {
    private final String tag = LiveAdsListView.class.getName();
    private Context context;
    private FlingSpeedRecycleView taskRecyclerView;
    private LiveAdsPullToRefresh refreshLayout;

    private TextView introTextView;
    private ImageView introImageView;

    /**
     * The same list instance is given to the adapter in bindViews. setTaskList therefore refills
     * it in place and only has to notify.
     */
    private ArrayList<LiveAdsListEntity.TasksBean> tasks = new ArrayList<>();
    private LiveAdsAdapter adapter;
    /**
     * Starts at 0, not -1. The first pull compares against 0, lands far outside the one-second
     * window, and loads.
     */
    private long lastRefreshTime;

    private LinearLayout noDataLayout;
    private TextView countdownTipsView;
    private TextView countdownTextView;

    private AdsVideoContract.AdsListPresenter presenter;
    /**
     * Created lazily in updateCountDown and cleared only by showLoading.
     */
    private DelayedTaskRunner countDownScheduler;
    /**
     * Created once per scheduler lifetime. While non-null, updateCountDown does not schedule
     * another task.
     */
    private DelayedRunnable countDownTask;
    private LiveAdsListEntity adsList = null;

    /**
     * Remaining task time in seconds. The countdown task decrements it, and getVideoTime exposes
     * it to the presenter.
     */
    private int videoTime = 0;

    public LiveAdsListView(@NonNull Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.room_fragment_video_task, this, true);
        bindViews();
    }

    private void bindViews() {
        noDataLayout = (LinearLayout) findViewById(R.id.lly_no_data);

        countdownTipsView = (TextView) this.findViewById(R.id.tv_countdown_tips);
        taskRecyclerView = (FlingSpeedRecycleView) this.findViewById(R.id.lv_video_task);
        countdownTextView = (TextView) this.findViewById(R.id.tv_countdown);

        introTextView = (TextView) findViewById(R.id.tv_task_intro);
        introTextView.setOnClickListener(this);

        introImageView = (ImageView) findViewById(R.id.iv_task_intro);
        introImageView.setOnClickListener(this);

        adapter = new LiveAdsAdapter(context, this);
        adapter.setItems(tasks);

        taskRecyclerView.setFlingSpeedY(0.7);
        taskRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        taskRecyclerView.setLayoutManager(layoutManager);
        // A zero change duration makes item change animations finish immediately when
        // notifyDataSetChanged rebinds rows.
        taskRecyclerView.getItemAnimator().setChangeDuration(0);

        refreshLayout = (LiveAdsPullToRefresh) this.findViewById(R.id.pull_refresh);
        refreshLayout.setPtrHandler(new RefreshPositionChecker(getContext(), refreshLayout) {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Logger.info(tag, "onRefreshBegin");
                // 一秒内重复下拉时不再记录刷新时间
                if (-1L != lastRefreshTime && Math.abs(System.currentTimeMillis() - lastRefreshTime) < 1000L) {
                    // A pull within 1000 ms of the last recorded one only restarts the refresh and
                    // sends no request. Pulls at 0 ms and 600 ms load once. A third pull at 1500
                    // ms is measured from 0, not 600, so it loads again.
                    refreshLayout.startRefresh();
                } else {
                    lastRefreshTime = System.currentTimeMillis();
                    presenter.loadAdsList();
                    // An empty id is sent when there is no current live.
                    presenter.loadAdsListFor(RoomManager.ins().currentLive != null ? RoomManager.ins().currentLive.id : "");
                }
            }
        });

        taskRecyclerView.setAdapter(adapter);
    }

    private void setTaskList(List<LiveAdsListEntity.TasksBean> beans) {
        // For a null or empty list, the previous tasks stay in the adapter list but the list area
        // is hidden.
        if (beans == null || beans.isEmpty()) {
            setNoData();
        } else {
            noDataLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

            tasks.clear();
            tasks.addAll(beans);
            adapter.notifyDataSetChanged();
        }
    }

    /* implements for AdsVideoContract.AdsListView */

    @Override
    public void setNoData() {
        // Hides the list and both countdown views. refreshComplete is called here because
        // setTaskList reaches this instead of returning to setLiveAdsList's own completion first.
        noDataLayout.setVisibility(View.VISIBLE);
        refreshLayout.refreshComplete();
        refreshLayout.setVisibility(View.GONE);
        countdownTipsView.setVisibility(View.GONE);
        countdownTextView.setVisibility(View.GONE);
    }

    @Override
    public int getVideoTime() {
        return videoTime;
    }

    @Override
    public void setPresenter(AdsVideoContract.AdsListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        // The scheduler is cancelled and dropped together with the task. This forces
        // updateCountDown to build and schedule a new pair.
        if (countDownScheduler != null) {
            countDownScheduler.cancel();
            countDownScheduler = null;
        }
        if (countDownTask != null) {
            countDownTask = null;
        }
    }

    @Override
    public void setLiveAdsList(final LiveAdsListEntity entity) {
        // The entity must be non-null. It is kept so openTutorial can read its tutorial HTML
        // later. Countdown and list are updated before the refresh indicator is stopped.
        adsList = entity;
        updateCountDown(entity);
        setTaskList(entity.getTasks());
        refreshLayout.refreshComplete();
    }

    @Override
    @RoomVisitor
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_task_intro) {
            openTutorial();
        } else if (vid == R.id.iv_task_intro) {
            openTutorial();
        }
    }

    @Override
    public void showTask(LiveAdsListEntity.TasksBean bean) {
        // Each call builds a new dialog with the confirm style and shows it for the given task
        // under "TAG_CONFIRM_PLAY".
        LiveAdsDialog confirmAdsDialog = new LiveAdsDialog(context, R.style.confrim_dialog);
        confirmAdsDialog.showForTag("TAG_CONFIRM_PLAY", bean);
    }

    private void openTutorial() {
        String html = null;
        if (adsList != null) {
            html = adsList.getTask_tutorial();
        }

        // The HTML is null until a list has arrived, and it is passed to WebKitParam as is.
        WebKitParam webKitParam = new WebKitParam(html);
        InKeWebActivity.openLink(getContext(), webKitParam);
    }

    private void updateCountDown(LiveAdsListEntity entity) {
        // The text is set before the visibility check, so a time of 0 or less still writes
        // "00:00", though the views are hidden.
        videoTime = entity.getTask_time();
        countdownTextView.setText(formatTime(videoTime));

        if (videoTime <= 0) {
            countdownTipsView.setVisibility(View.GONE);
            countdownTextView.setVisibility(View.GONE);
        } else {
            countdownTipsView.setVisibility(View.VISIBLE);
            countdownTextView.setVisibility(View.VISIBLE);
            // An existing scheduler and task are reused. A new list then only replaces videoTime,
            // which the already-running task reads on its next tick.
            if (countDownScheduler == null) {
                countDownScheduler = new DelayedTaskRunner();
            }

            if (countDownTask == null) {
                countDownTask = new DelayedRunnable() {
                    @Override
                    public void run() {
                        // Ticks switch to the UI thread because they change views and videoTime,
                        // which the UI thread also writes.
                        UIThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoTime--;
                                if (videoTime <= 0) {
                                    countdownTipsView.setVisibility(View.GONE);
                                    countdownTextView.setVisibility(View.GONE);

                                    // The scheduler is cancelled but not nulled, and countDownTask
                                    // stays set. A later positive task time therefore schedules
                                    // nothing until showLoading clears both.
                                    if (countDownScheduler != null) {
                                        countDownScheduler.cancel();
                                    }
                                } else {
                                    countdownTextView.setText(formatTime(videoTime));
                                }
                            }
                        });
                    }
                };

                countDownScheduler.schedule(countDownTask, 1000, 1000);
            }
        }
    }

    /**
     * Formats seconds. 0 or less gives "00:00". 125 gives minute 2, second 5, so "02分05秒". 3725
     * gives minute 62, hour 1, minute 2, second 3725-3600-120=5, so "01时02分05秒". From 360000
     * seconds, the hour exceeds 99 and the result is "99:59:59".
     */
    private String formatTime(int time) {
        String timeStr = "00:00";
        if (time <= 0) {
            timeStr = "00:00";
        } else {
            int minute = time / 60;
            if (minute < 60) {
                int second = time % 60;
                timeStr = padTwoDigits(minute) + "分" + padTwoDigits(second) + "秒";
            } else {
                int hour = minute / 60;
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                int second = time - hour * 3600 - minute * 60;
                timeStr = padTwoDigits(hour) + "时" + padTwoDigits(minute) + "分" + padTwoDigits(second) + "秒";
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero. Other values, including negatives, are returned unpadded.
     */
    private String padTwoDigits(int num) {
        if (num >= 0 && num < 10) {
            return "0" + Integer.toString(num);
        } else {
            return "" + num;
        }
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void handleClick(LiveAdsListView target, View v, JoinPoint joinPoint) {
        // Delegates straight to onClick, which opens the tutorial for either intro control.
        target.onClick(v);
    }
}
