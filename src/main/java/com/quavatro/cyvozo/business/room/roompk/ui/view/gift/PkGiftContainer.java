/*
 * Hosts PK gift, rank-medal and star SVGA animations plus a performance panel with reward titles
 * and a progress bar. All of these are inflated into a detached layout that is displayed through a
 * Dialog rather than inside this FrameLayout. initView must run first: it inflates, binds and
 * creates the dialog, and several methods dereference the bound views without checks. Animations
 * load in two steps: loadSvga turns a resource id into a file, parses it and reports onReady, then
 * the start methods play it once and onFinished(true) follows. bindMedalData fills the panel and
 * prepares a CountdownHandler that onPerformanceChanged sets ticking, and resetAndHide stops,
 * clears and empties everything.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view.gift;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvozo.gift.enterroom.manager.EnterRoomResManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.roompk.event.PkVisibility;
import com.quavatro.cyvozo.business.room.roompk.entity.PKSubRankingMedalEntity;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.PkDialogHelper;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

/**
 * PK 礼物、段位勋章动画及平衡值进度容器
 */
public class PkGiftContainer extends FrameLayout implements
        GiftContainerView {
    private LayoutInflater inflater;
    private FrameLayout rootView; //礼物弹窗容器
    private LinearLayout balanceContainer;//pk平衡值容器
    private LinearLayout progressContainer;//pk平衡值进度条容器
    private TextView performanceTitle; //积分
    private TextView continueWinTitle; //连赢奖励
    private TextView endRewardTitle; //比赛结束奖励
    private TextView roundRewardTitle; //回合奖励

    private SVGAImageView mainSvga; //主动画
    private SVGAImageView starSvga; //星星动画
    private SVGAImageView rankSvga; //勋章动画

    /**
     * Null until the first bindMedalData. Each bind replaces it, and startCountdown removes the
     * old handler's pending ticks first.
     */
    private CountdownHandler countdownHandler;//进度条增长动画

    private ProgressBar balanceProgressBar; //进度条

    private PkScrollObserver observer;//pk上下滑

    /**
     * Created by initView with rootView as its content; show does nothing while it is null.
     */
    private Dialog dialog = null;

    /**
     * Only stored and returned by the accessors below; volatile makes a write from one thread
     * visible to reads on another.
     */
    private volatile boolean liveEnded; //直播结束

    public PkGiftContainer(@NonNull Context context) {
        super(context);
    }

    public PkGiftContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObserverVerticalScrollByPk(PkScrollObserver observerVerticalScrollByPk) {
        this.observer = observerVerticalScrollByPk;
    }

    public boolean isLiveEnd() {
        return liveEnded;
    }

    public void setLiveEnd(boolean isLiveEnd) {
        this.liveEnded = isLiveEnd;
    }

    /**
     * Order matters: rootView must be assigned before bindViews, which looks up mainSvga through
     * the field rather than its parameter, and createDialog needs the inflated rootView as
     * content.
     */
    public void initView() {
        inflater = LayoutInflater.from(getContext());
        // Inflating with no parent returns a detached tree that the dialog can adopt; the root's
        // own layout_ attributes are not applied.
        rootView = (FrameLayout) inflater.inflate(R.layout.pk_gift_container_layout, null);
        bindViews(rootView);
        createDialog();
    }

    private void createDialog() {
        dialog = new Dialog(getContext(), R.style.ReactShareDialog);
        dialog.setContentView(rootView);
    }

    private void bindViews(View roomView) {
        this.balanceContainer = (LinearLayout) roomView.findViewById(R.id.pk_balance_container_llyt);
        this.progressContainer = (LinearLayout) roomView.findViewById(R.id.pk_balance_container_progress_llyt);
        starSvga = (SVGAImageView) roomView.findViewById(R.id.pk_gift_container_star_svga_iv);
        rankSvga = (SVGAImageView) roomView.findViewById(R.id.pk_gift_container_rank_svga_iv);
        // Reads from the rootView field, which is the same object as roomView when called from
        // initView.
        mainSvga = (SVGAImageView) rootView.findViewById(R.id.pk_gift_container_svga_iv);

        // With clear-after-stop set, a stopped player drops its frame instead of holding the last
        // one.
        mainSvga.setClearsAfterStop(true);
        starSvga.setClearsAfterStop(true);
        rankSvga.setClearsAfterStop(true);

        performanceTitle = (TextView) roomView.findViewById(R.id.pk_balance_container_perormance_title);
        continueWinTitle = (TextView) roomView.findViewById(R.id.pk_balance_container_continue_win_title);
        endRewardTitle = (TextView) roomView.findViewById(R.id.pk_balance_container_end_reward_title);
        roundRewardTitle = (TextView) roomView.findViewById(R.id.pk_balance_container_round_reward_title);
        balanceProgressBar = (ProgressBar) roomView.findViewById(R.id.pk_balance_container_progressbar);
    }

    /**
     * Loads but does not play. The caller's onReady means the drawable is set and startMainSvga
     * may be called; onFinished(false) reports a missing or unparsable file, and onFinished(true)
     * the end of playback. If mainSvga is unbound, no callback fires at all.
     */
    public void playMainSvga(int svgaResouceId, GiftPlayCallback observerCallback) {
        if (mainSvga != null) {
            loadSvga(null, mainSvga, svgaResouceId, new SvgaPlayCallback() {
                @Override
                void onFinished(boolean isFinish) {
                    if (observerCallback != null) {
                        observerCallback.onFinished(isFinish);
                    }
                }

                @Override
                void onReady() {
                    if (observerCallback != null) {
                        observerCallback.onReady();
                    }
                }
            });
        }
    }

    /**
     * Chains two loads: the star animation is loaded only once the rank one is ready, and the
     * caller's onReady fires only when the star is ready too, so both can start together via
     * startStarAndRankSvga. The caller's onFinished follows the rank player alone. Star failures
     * or completion are not reported, and if the star fails to load, onReady never arrives. The
     * entity must be non-null.
     */
    public void playMedalAnimation(PKSubRankingMedalEntity pkSubRankingMedalEntity, GiftPlayCallback callback) {
        playRankAnimation(pkSubRankingMedalEntity.getRank_res(), new SvgaPlayCallback() {
            @Override
            void onFinished(boolean isFinish) {
                if (callback != null) {
                    callback.onFinished(isFinish);
                }
            }

            @Override
            void onReady() {
                playStarAnimation(pkSubRankingMedalEntity, pkSubRankingMedalEntity.getStar_res(), new SvgaPlayCallback() {
                    @Override
                    void onReady() {
                        if (callback != null) {
                            callback.onReady();
                        }
                    }
                });
            }
        });
    }

    private void playStarAnimation(PKSubRankingMedalEntity pkSubRankingMedalEntity, int svgaResouceId, SvgaPlayCallback callback) {
        if (starSvga != null) {
            loadSvga(buildStarEntity(pkSubRankingMedalEntity), starSvga, svgaResouceId, callback);
        }
    }

    private void playRankAnimation(int svgaResouceId, SvgaPlayCallback callback) {
        if (rankSvga != null) {
            loadSvga(null, rankSvga, svgaResouceId, callback);
        }
    }

    /**
     * Meant to follow the onReady from playMainSvga, once the parsed drawable is in place.
     */
    public void startMainSvga() {
        if (mainSvga != null) {
            mainSvga.startAnimation();
        }
    }

    public void dismiss() {
        resetAndHide();
    }

    /**
     * Unlike pauseAllSvga, stopAnimation(true) also clears the current frame, so the players show
     * nothing afterwards.
     */
    public void clearAllSvga() {
        if (mainSvga != null) {
            mainSvga.stopAnimation(true);
        }
        if (rankSvga != null) {
            rankSvga.stopAnimation(true);
        }
        if (starSvga != null) {
            starSvga.stopAnimation(true);
        }
    }

    public void startStarAndRankSvga() {
        if (rankSvga != null) {
            rankSvga.startAnimation();
        }
        if (starSvga != null) {
            starSvga.startAnimation();
        }
    }

    public void pauseAllSvga() {
        if (mainSvga != null) {
            mainSvga.pauseAnimation();
        }
        if (rankSvga != null) {
            rankSvga.pauseAnimation();
        }
        if (starSvga != null) {
            starSvga.pauseAnimation();
        }
    }

    /**
     * Takes a View visibility constant. GONE also runs resetAndHide, which dismisses the dialog
     * and clears animations, while INVISIBLE or VISIBLE only change the panel.
     */
    public void setBalanceVisible(int isVisible) {
        if (balanceContainer != null) {
            balanceContainer.setVisibility(isVisible);
        }
        if (isVisible == View.GONE) {
            resetAndHide();
        }
    }

    /**
     * Sends one COUNT_DOWN message, which starts the handler's self-reposting tick loop. Nothing
     * happens before bindMedalData has created the handler or when the change is 0. A negative
     * change also draws nothing, since the target is then below the starting score.
     */
    public void onPerformanceChanged(PKSubRankingMedalEntity pkSubRankingMedalEntity) {
        if (pkSubRankingMedalEntity.getPerformance_change() != 0) {
            if (countdownHandler != null) {
                countdownHandler.sendMessage(countdownHandler.obtainMessage(CountdownHandler.COUNT_DOWN));
            }
        }
    }

    /**
     * No null check, so this requires initView to have bound the views.
     */
    public void setProgressVisible(int isVisible) {
        progressContainer.setVisibility(isVisible);
    }

    public void cancelAndDismiss() {
        resetAndHide();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * An already showing dialog is dismissed and shown again rather than left as is; the observer
     * is told true on each show.
     */
    public void show() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                PkDialogHelper.dismissSafely(dialog);
            }
            setVisibility(View.VISIBLE);
            dialog.show();
            if (observer != null) {
                observer.onVisibilityChanged(true);
            }
        }
    }

    /**
     * Steps run in order: dismiss the dialog, pause and hide the panel, zero the progress, stop
     * the tick loop, hide this view, stop and clear every player, notify the observer, then remove
     * all child views.
     */
    public void resetAndHide() {
        if (dialog != null) {
            dialog.dismiss();
        }
        pauseAllSvga();
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        if (balanceContainer != null) {
            balanceContainer.setVisibility(View.GONE);
        }
        if (balanceProgressBar != null) {
            balanceProgressBar.setProgress(0);
        }
        // Removing pending messages ends the tick loop; otherwise the next tick would write a
        // score back into the bar just reset to 0.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        setVisibility(GONE);
        clearAllSvga();
        if (observer != null) {
            observer.onVisibilityChanged(true);
        }
        // Emptying rootView leaves the dialog without content and the bound fields pointing at
        // detached views, so initView has to run again before the next show displays anything.
        if (rootView != null) {
            rootView.removeAllViews();
        }
        removeAllViews();
    }

    /**
     * Returns null unless star_show_type is 1, and loadSvga then builds a plain drawable with no
     * replaced text. The star count is drawn with a 57-pixel, left-aligned paint.
     */
    private SVGADynamicEntity buildStarEntity(PKSubRankingMedalEntity pkSubRankingMedalEntity) {
        SVGADynamicEntity dynamicEntity = null;
        if (pkSubRankingMedalEntity.getStar_show_type() == 1) {
            dynamicEntity = new SVGADynamicEntity();
            TextPaint rankPaint = new TextPaint();
            rankPaint.setTextSize(57);
            rankPaint.setTextAlign(Paint.Align.LEFT);
            rankPaint.setColor(getResources().getColor(R.color.color_FDEB5F));
            if (!TextUtils.isEmpty(String.valueOf(pkSubRankingMedalEntity.getStar_num()))) {
                String starNumRef = String.valueOf(pkSubRankingMedalEntity.getStar_num());
                // The image key is chosen by character count: 7 uses "number1", 25 "number2", 300
                // "number3" and 1200 "number". Five or more characters set no text, so nothing is
                // replaced.
                if (starNumRef.length() == 1) {
                    dynamicEntity.setDynamicText(starNumRef, rankPaint, "number1");
                } else if (starNumRef.length() == 2) {
                    dynamicEntity.setDynamicText(starNumRef, rankPaint, "number2");
                } else if (starNumRef.length() == 3) {
                    dynamicEntity.setDynamicText(starNumRef, rankPaint, "number3");
                } else if (starNumRef.length() == 4) {
                    dynamicEntity.setDynamicText(starNumRef, rankPaint, "number");
                }
            }
        }
        return dynamicEntity;
    }

    /**
     * Every failure path (no file for the id, a FileNotFoundException, or a parser error) reports
     * onFinished(false). Success sets the drawable and calls onReady, and later onFinished(true)
     * comes through createSvgaCallback when playback ends.
     */
    private void loadSvga(final SVGADynamicEntity svgaDynamicEntity, final SVGAImageView svgaImageView, final int svgaResouceId, final SvgaPlayCallback absInSideCallBack) {
        SVGAParser parser = new SVGAParser(getContext());
        final File svgaFile = EnterRoomResManager.getInstance().getFile(svgaResouceId);
        // This failure is reported synchronously, before loadSvga returns.
        if (svgaFile == null) {
            if (absInSideCallBack != null) {
                absInSideCallBack.onFinished(false);
            }
        } else {
            try {
                parser.parse(new FileInputStream(svgaFile), svgaFile.getPath(), new SVGAParser.ParseCompletion() {

                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        SVGADrawable drawable;

                        if (svgaDynamicEntity == null) {
                            drawable = new SVGADrawable(videoItem);
                        } else {
                            drawable = new SVGADrawable(videoItem, svgaDynamicEntity);
                        }
                        svgaImageView.setImageDrawable(drawable);
                        // One loop, so the finish callback fires after a single pass.
                        svgaImageView.setLoops(1);
                        if (absInSideCallBack != null) {
                            absInSideCallBack.onReady();
                        }
                        svgaImageView.setCallback(createSvgaCallback(absInSideCallBack));
                    }

                    @Override
                    public void onError() {
                        if (absInSideCallBack != null) {
                            absInSideCallBack.onFinished(false);
                        }
                    }
                });
            } catch (FileNotFoundException exception) {
                if (absInSideCallBack != null) {
                    absInSideCallBack.onFinished(false);
                }
            }
        }
    }

    /**
     * Only onFinished forwards completion, as onFinished(true). The other methods do nothing.
     */
    private SVGACallback createSvgaCallback(final SvgaPlayCallback callback) {
        return new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished(true);
                }
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        };
    }

    /**
     * A null entity only hides the panel. Otherwise each reward title shows its text or is GONE
     * when empty, the bar is set to the current score, and a new CountdownHandler is prepared. The
     * bar does not move until onPerformanceChanged sends the first tick.
     */
    public void bindMedalData(PKSubRankingMedalEntity pkSubRankingMedalEntity) {
        if (pkSubRankingMedalEntity == null) {
            balanceContainer.setVisibility(View.GONE);
        } else {
            if (observer != null) {
                observer.onVisibilityChanged(false);
            }

            if (TextUtils.isEmpty(pkSubRankingMedalEntity.getPerformance_continuous_win_reward())) {
                continueWinTitle.setVisibility(GONE);
            } else {
                continueWinTitle.setText(pkSubRankingMedalEntity.getPerformance_continuous_win_reward());
                continueWinTitle.setVisibility(VISIBLE);
            }
            if (TextUtils.isEmpty(pkSubRankingMedalEntity.getPerformance_end_reward())) {
                endRewardTitle.setVisibility(GONE);
            } else {
                endRewardTitle.setText(pkSubRankingMedalEntity.getPerformance_end_reward());
                endRewardTitle.setVisibility(VISIBLE);
            }
            if (TextUtils.isEmpty(pkSubRankingMedalEntity.getPerformance_high_round_reward())) {
                roundRewardTitle.setVisibility(GONE);
            } else {
                roundRewardTitle.setText(pkSubRankingMedalEntity.getPerformance_high_round_reward());
                roundRewardTitle.setVisibility(VISIBLE);
            }
            if (TextUtils.isEmpty(pkSubRankingMedalEntity.getPerformance_title())) {
                // INVISIBLE rather than GONE, so an empty title still keeps its space in the
                // layout.
                performanceTitle.setVisibility(INVISIBLE);
            } else {
                performanceTitle.setText(pkSubRankingMedalEntity.getPerformance_title());
                performanceTitle.setVisibility(VISIBLE);
            }
            // The maximum must be set first because ProgressBar clamps progress to the current
            // max. With an old max of 100 and a new max of 500, setting 300 first would leave the
            // bar at 100.
            balanceProgressBar.setMax(pkSubRankingMedalEntity.getPerformance_score_max());
            balanceProgressBar.setProgress(pkSubRankingMedalEntity.getPerformance_score());

            startCountdown(pkSubRankingMedalEntity);
        }
    }

    /**
     * Clearing the old handler's queue stops a running tick loop before the new handler snapshots
     * the entity's scores.
     */
    private void startCountdown(PKSubRankingMedalEntity pkSubRankingMedalEntity) {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        countdownHandler = new CountdownHandler(balanceProgressBar, pkSubRankingMedalEntity);
    }

    /**
     * Posts a PkVisibility event carrying the given flag on the default EventBus.
     */
    public void postVisibilityEvent(boolean isVisible) {
        if (isVisible) {
            EventBus.getDefault().post(new PkVisibility(true));
        } else {
            EventBus.getDefault().post(new PkVisibility(false));
        }
    }

    /**
     * Told true from show and resetAndHide, and false from bindMedalData with a non-null entity.
     */
    public interface PkScrollObserver {
        public void onVisibilityChanged(boolean isVisible);
    }

    /**
     * No-op defaults let each anonymous subclass override only the events it needs. onReady means
     * parsed and set but not playing, onFinished(false) a load failure, and onFinished(true) the
     * end of playback.
     */
    private abstract static class SvgaPlayCallback {
        void onReady() {
        }

        void onFinished(boolean isFinish) {
        }
    }

    /**
     * Moves the bar one unit per 10 ms tick toward the target score, bound to the Looper of the
     * thread that constructs it.
     */
    private static class CountdownHandler extends Handler {

        private final static int COUNT_DOWN = 17;
        private WeakReference<ProgressBar> progressRef; //防止内存泄漏
        private int maxScore; //pk总积分值
        private int currentScore; //当前积分值
        private int targetScore; //目标积分值
        /**
         * Unlike currentScore, this counter never wraps, so it alone decides when the target is
         * reached.
         */
        private int displayedScore; //当前展示积分值

        CountdownHandler(ProgressBar pkHorizontalProgressBar, PKSubRankingMedalEntity pkSubRankingMedalEntity) {
            maxScore = pkSubRankingMedalEntity.getPerformance_score_max();
            currentScore = pkSubRankingMedalEntity.getPerformance_score();
            targetScore = (pkSubRankingMedalEntity.getPerformance_change() + currentScore);
            displayedScore = currentScore;
            progressRef = new WeakReference<>(pkHorizontalProgressBar);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A collected bar makes this message a no-op with no repost, which ends the loop.
            final ProgressBar pkHorizontalProgressBar = progressRef.get();
            if (pkHorizontalProgressBar != null) {
                switch (msg.what) {
                    case COUNT_DOWN:
                        // Reaching the max wraps the drawn value to 0 while displayedScore keeps
                        // counting. For max 100, score 95 and change 10, the ticks draw 95 to 99,
                        // then 0 to 5, and stop at 5 after 11 steps.
                        if (currentScore >= maxScore) { //积分到达设置最大值,展示设置为0
                            currentScore = 0;
                        }
                        // The limit is the target score, in the same units as the bar's max.
                        // For max 100, score 20 and change 10, the
                        // limit is 30: 11 ticks set progress 20 through 30, about 110 ms in all.
                        if (displayedScore <= targetScore) {
                            pkHorizontalProgressBar.setProgress(currentScore);
                            currentScore++;
                            displayedScore++;
                            // Each tick posts the next one 10 ms later, so the loop runs until the
                            // target is passed, the bar is collected, or the messages are removed.
                            sendMessageDelayed(obtainMessage(COUNT_DOWN), 10);
                        }
                        break;
                }
            }
        }
    }
}
