/*
 * Shows the user's gold count in a room and opens the gold count page when tapped. loadGoldCount
 * fetches the count once and stores userId. Both that fetch and refreshGoldCount write the point
 * value to RoomManager.ins().goldCount and to the label. isRequesting keeps refreshes from
 * overlapping. While attached to a window, and not inside LiveRecordActivity, the view follows
 * LiveGoldCountStore and shows its state on each change; the Runnable returned by subscribe is run
 * on detach to stop that. slideOut and slideIn move the view horizontally and switch its enabled
 * flag.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import org.aspectj.lang.JoinPoint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.goldcount.LiveGoldCountStore;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.activity.LiveRecordActivity;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.newcontributor.GiftContributorTracker;
import com.quavatro.cyvozo.user.account.contribution.list.UserAccountInOutResultModel;

import rx.functions.Action1;

public class RoomGoldCountView extends CustomBaseViewLinear implements View.OnClickListener {
    private static final String TAG = RoomGoldCountView.class.getSimpleName();

    /**
     * Passed to DMGT.openGoldCount on click, and set by whoever owns this view.
     */
    public String fromPage;

    protected TextView goldCountText;

    protected int statusCode = 0;

    /**
     * Set only by loadGoldCount; refreshGoldCount and onClick use it, so before a successful call
     * to loadGoldCount they use 0.
     */
    private int userId;

    /**
     * Undo action returned by LiveGoldCountStore.subscribe; non-null only while a subscription is
     * active.
     */
    private Runnable goldCountCleanup;

    @Override
    protected int getLayoutId() {
        return R.layout.room_gold_count;
    }

    @Override
    protected void initViews() {
        goldCountText = (TextView) this.findViewById(R.id.txt_gold_count);
        this.setOnClickListener(this);
    }

    public RoomGoldCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 初次金币数查询
    public void loadGoldCount(int userId, LiveModel liveModel) {
        // Loads only when liveModel is null or not multi-with-new-UI; otherwise userId is not
        // stored and nothing is fetched.
        if (liveModel == null || liveModel.isMultiWithNewUi() == false) {

            this.userId = userId;

            Action1 subscriber = new Action1() {
                @Override
                public void call(Object o) {
                    handleResponse((BeanResponse<UserAccountInOutResultModel>) o);
                }

                public void handleResponse(BeanResponse<UserAccountInOutResultModel> objectResponse) {
                    if (objectResponse == null || objectResponse.success == false) {
                        handleFailure(objectResponse);
                    } else {
                        handleSuccess(objectResponse);
                    }
                }

                private void handleFailure(BeanResponse<UserAccountInOutResultModel> response) {
                }

                private void handleSuccess(BeanResponse<UserAccountInOutResultModel> response) {
                    UserAccountInOutResultModel model = response.getData();
                    // The count is shown only for a model with inout data and dm_error 0. The view
                    // becomes visible at that point.
                    if (model != null && model.inout != null && model.dm_error == 0) {
                        updateGoldCount(model);
                        RoomManager.ins().goldCount = model.inout.point;

                        setVisibility(VISIBLE);
                        setGoldCount(model.inout.point);
                    }
                }

            };
            UserInfoCtrl.getUserStatisticInOut(userId).subscribe(subscriber);
        }
    }

    private void registerGoldCountListener() {
        // Skipped when the context is a LiveRecordActivity; a null context still subscribes.
        if (getContext() == null || (getContext() instanceof LiveRecordActivity) == false) {
            goldCountCleanup = LiveGoldCountStore.getGoldCountStore().subscribe(new Runnable() {
                @Override
                public void run() {
                    setGoldCount(LiveGoldCountStore.getGoldCountStore().getState());
                }

            });
        }
    }

    private void unregisterGoldCountListener() {
        if (goldCountCleanup != null) {
            // Clearing the field stops a second run of the cleanup and lets a later attach
            // subscribe again.
            goldCountCleanup.run();
            goldCountCleanup = null;
        }
    }

    public void setGoldCount(int count) {
        // Negative counts are ignored, so -1 leaves the label showing its last value.
        if (count >= 0) {
            if (goldCountText != null) {
                goldCountText.setText(String.valueOf(count));
            }
        }
    }

    public void slideOut() {
        // The layout params must be RelativeLayout.LayoutParams, or the cast throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        int widthGap = layoutParams.leftMargin;
        // Moves left by width plus left margin, for example 120 + 10 gives -130 px, so the view
        // leaves the screen completely. Fill-after keeps it there, and disabling it stops clicks
        // while it is hidden.
        Animation slideBottomOutAnim = new TranslateAnimation(0, -getWidth() - widthGap, 0, 0);
        slideBottomOutAnim.setDuration(200);
        slideBottomOutAnim.setFillAfter(true);
        startAnimation(slideBottomOutAnim);
        setEnabled(false);
    }

    public void slideIn() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        int widthGap = layoutParams.leftMargin;
        // Mirrors slideOut, starting from the same offset and ending at the view's laid-out
        // position.
        Animation slideBottomInAnim = new TranslateAnimation(-getWidth() - widthGap, 0, 0, 0);
        slideBottomInAnim.setDuration(200);
        slideBottomInAnim.setFillAfter(true);
        startAnimation(slideBottomInAnim);
        setEnabled(true);
    }

    /**
     * True while a refresh request is pending.
     */
    private boolean isRequesting = false;

    public void refreshGoldCount() {
        // A call made while a request is pending is dropped rather than queued.
        if (!isRequesting) {
            markRequesting();
            UserInfoCtrl.getUserStatisticInOut(userId).subscribe(statisticCallback);
        }
    }

    private void markRequesting() {
        isRequesting = true;
    }

    protected void updateGoldCount(UserAccountInOutResultModel model) {
        if (model != null && model.inout != null) {
            RoomManager.ins().goldCount = model.inout.point;
            setGoldCount(model.inout.point);
        }
    }

    private Action1<BeanResponse<UserAccountInOutResultModel>> statisticCallback = new Action1<BeanResponse<UserAccountInOutResultModel>>() {
        @Override
        public void call(BeanResponse<UserAccountInOutResultModel> baseHttpResponse) {
            if (baseHttpResponse == null || baseHttpResponse.success == false) {
                // The flag is cleared on both the failure path and the success path, so the next
                // refresh can start.
                isRequesting = false;
            } else {
                isRequesting = false;

                UserAccountInOutResultModel model = baseHttpResponse.getData();
                if (model != null && model.inout != null && model.dm_error == 0) {
                    updateGoldCount(model);
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        GiftContributorTracker.trackEnter("");
        DMGT.openGoldCount(getContext(), userId, fromPage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing on attach and unsubscribing on detach keep at most one store subscription
        // per attachment.
        registerGoldCountListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterGoldCountListener();
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void handleClick(RoomGoldCountView target, View v, JoinPoint joinPoint) {
        // The click is sent on to onClick, which tracks the entry and opens the gold count page.
        target.onClick(v);
    }
}
