/*
 * Experience bar with a level badge and a progress bar whose primary value is the current exp and
 * whose secondary value adds the chosen gift's exp. It also has two text lines that swap with an
 * animation. When created it builds its own presenter and model and, for three wall types, fetches
 * data; showExp handles that first load and may hide the bar. Later changes come through
 * refreshExp, for pushed data that keeps the last gift exp, or updateChosenGift, for a user
 * selection that reuses the cached ExpModel. Both pass through updateExp, which animates a
 * level-up and stores the model and exp back in the presenter.
 */
package com.cyvozo.gift.giftwall.top.expbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.util.GiftUiUtil;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class GiftWallExpBarView extends RelativeLayout implements ExpBarContract.ExpBarView {
    private ImageView levelIcon;
    private ImageView nextLevelIcon;
    private ProgressBar progressBar;
    private ImageView lightView;
    private TextView diffText;
    private TextView remindText;

    private ExpBarContract.ExpBarPresenter presenter;

    private AnimatorSet levelAnimator;
    private AnimatorSet expAnimator;

    /**
     * Level last shown, the baseline for checkLevelUp. It is first set by updateUserLevel during
     * showExp.
     */
    private int currentLevel;
    /**
     * Only the (Context, String) constructor sets this before initView runs. With the other
     * constructors it is null, so no fetch happens.
     */
    public String giftWallType;


    public GiftWallExpBarView(Context context) {
        super(context);
        initView();
    }

    public GiftWallExpBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GiftWallExpBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public GiftWallExpBarView(Context context, String giftWallType) {
        super(context);
        this.giftWallType = giftWallType;
        initView();
    }

    private void initView() {
        setMinimumHeight(DensityUtils.dp2px(getContext(), 30.0f));
        LayoutInflater.from(getContext()).inflate(R.layout.giftwall_expbar_layout, this, true);
        levelIcon = (ImageView) findViewById(R.id.giftwall_expbar_icon_iv);
        nextLevelIcon = (ImageView) findViewById(R.id.giftwall_expbar_icon_iv2);
        progressBar = (ProgressBar) findViewById(R.id.giftwall_expbar_progress);
        lightView = (ImageView) findViewById(R.id.giftwall_expbar_light);
        diffText = (TextView) findViewById(R.id.giftwall_expbar_diff_tv);
        remindText = (TextView) findViewById(R.id.giftwall_expbar_remind_tv);
        // Each instance gets its own presenter and model; setPresenter can replace them later.
        presenter = new ExpBarPresenterImpl(this, new ExpBarModelImpl());
        // Only these three wall types trigger a request; for any other type showExp is never
        // called from here.
        if ("gift_wall_room".equals(giftWallType)
                || "gift_wall_social_game".equals(giftWallType)
                || "gift_wall_audio".equals(giftWallType)) {
            presenter.fetchExpBar(giftWallType);
        }
    }

    @Override
    public void showExp(ExpModel expModel, int chosenGiftExp) {
        // With no model or no rank nothing changes and nothing is cached. A later updateChosenGift
        // then finds a null model and also does nothing.
        if (expModel == null) return;
        ExpModel.Rank rank = expModel.rank;
        if (rank == null) return;
        // When hidden, the model is not cached either, so later gift selections leave the bar
        // untouched.
        if (expModel.showCtrl != null && expModel.showCtrl.expBar == 0) {
            // 显示经验条控制
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            Logger.debug("initData current_value=%s, next_diff=%s, expModel.showCtrl.exp_bar", rank.currentValue, rank.nextDiff,
                    expModel.showCtrl != null ? Integer.valueOf(expModel.showCtrl.expBar) : null);
            // The first load sets the level without animation; this becomes the baseline for later
            // level-up checks.
            updateUserLevel(rank.level);
            showExpGain(chosenGiftExp, rank.nextDiff);
            setProgress(rank.currentValue, rank.nextDiff, chosenGiftExp);
            // The model and gift exp are cached so that refreshExp and updateChosenGift can redraw
            // without a new request.
            presenter.setExpModel(expModel);
            presenter.setTotalExp(chosenGiftExp);
        }

    }


    public void updateExp(ExpModel expModel, int chosenGiftExp, boolean isUser) {
        if (expModel == null) return;
        ExpModel.Rank rank = expModel.rank;
        if (rank == null) return;
        // The check runs before the bar is redrawn, because its result chooses between the
        // animated and the direct progress update.
        boolean levelUp = checkLevelUp(rank.level);
        // isUser true means the user changed the gift, so the "+exp" text is shown and then
        // swapped out. Pushed data only rewrites the remind text.
        if (isUser) {
            Logger.debug("手动切换礼物 updateData current_value=%s, next_diff=%s", rank.currentValue, rank.nextDiff);
            showExpGain(chosenGiftExp, rank.nextDiff);
        } else {
            Logger.debug("长连接返回 updateData current_value=%s, next_diff=%s", rank.currentValue, rank.nextDiff);
            showRemindText(rank.nextDiff);
        }

        // Example: current 20, nextDiff 80, gift 5. After a level-up the bar first fills at the
        // old maximum and flashes; 400 ms later it shows max 100, progress 20, secondary 25.
        if (levelUp) {
            // 等级提升后， progressBar的 max = 总经验值
            animateProgress(rank.currentValue, rank.nextDiff, chosenGiftExp);
        } else {
            setProgress(rank.currentValue, rank.nextDiff, chosenGiftExp);
        }
        presenter.setExpModel(expModel);
        presenter.setTotalExp(chosenGiftExp);
    }

    /**
     * 刷新经验条的数据
     */
    public void refreshExp(ExpModel expModel) {
        // Pushed updates keep the exp of the gift currently chosen.
        int finalGiftExp = presenter.getTotalExp();
        updateExp(expModel, finalGiftExp, false);
    }


    @Override
    public void setPresenter(ExpBarContract.ExpBarPresenter presenter) {
        this.presenter = presenter;
    }


    /**
     * The level is written into the current user and saved through UserManager. Without a current
     * user, currentLevel is still set but no badge is drawn.
     */
    private void updateUserLevel(int level) {
        currentLevel = level;
        UserModel user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            user.level = level;
            UserManager.getInstance().updateUser(user);
            GiftUiUtil.setLevelBadge(levelIcon, user.level, user.gender);
        }
    }


    /**
     * 检测等级提升
     *
     * @Description: 检测等级提升, levelIcon 和 nextLevelIcon 切换
     */
    private synchronized boolean checkLevelUp(int newLevel) {
        // Returns false when there is no current user. Only a strictly higher level counts; an
        // equal or lower level leaves currentLevel as it is. The badge is redrawn at the stored
        // level first, so the old badge is the one shown before the switch.
        boolean isUpdateLevel = false;
        UserModel user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return isUpdateLevel;
        }
        GiftUiUtil.setLevelBadge(levelIcon, currentLevel, user.gender);
        Logger.debug("updateLevel mCurrUserLevel=%s, newLevel=%s", currentLevel, newLevel);
        if (newLevel > currentLevel) {
            // level up
            currentLevel = newLevel;
            user.level = newLevel;
            UserManager.getInstance().updateUser(user);
            // The old badge is made fully visible and the new one invisible, so the switch
            // animation starts from a known state even after an earlier switch left the old badge
            // at alpha 0.
            levelIcon.setAlpha(1.0f);
            nextLevelIcon.setAlpha(0.0f);
            // 设置下一级别
            GiftUiUtil.setLevelBadge(nextLevelIcon, newLevel, user.gender);

            animateLevelSwitch(levelIcon, nextLevelIcon);
            isUpdateLevel = true;
        }
        return isUpdateLevel;

    }


    private void showExpGain(int chosenGiftExp, int nextDiff) {
        // The "+N" text is made visible and the remind text is prepared invisible; after the
        // delayed swap the remind text takes its place.
        diffText.setText("+" + chosenGiftExp);
        diffText.setAlpha(1.0f);
        remindText.setText(String.format(ResourceUtils.getString(R.string.giftwall_expbar_remind_tv), formatDiff(nextDiff)));
        remindText.setAlpha(0.0f);

        animateExpSwitch(diffText, remindText);
    }


    private void showRemindText(int nextDiff) {
        // Only the text changes; its alpha stays as the last swap left it, so it shows only if an
        // earlier swap already revealed it.
        remindText.setText(String.format(ResourceUtils.getString(R.string.giftwall_expbar_remind_tv), formatDiff(nextDiff)));
    }

    private void setProgress(int curProgress, int nextDiff, int giftExp) {
        // Example: current 20 and nextDiff 80 give max 100, progress 20 and secondary 25 for a
        // gift worth 5. A secondary value above max is clamped by ProgressBar.
        int maxProgress = curProgress + nextDiff;
        Logger.debug("curProgress=%s, next_diff=%s, giftExp=%s", curProgress, nextDiff, giftExp);
        progressBar.setMax(maxProgress);
        progressBar.setProgress(curProgress);
        progressBar.setSecondaryProgress(curProgress + giftExp);

    }

    /**
     * 设置经验条和所选中礼物的经验值
     *
     * @Description: 设置经验条和所选中礼物的经验值
     */
    private void animateProgress(final int curProgress, final int nextDiff, final int giftExp) {

        Logger.debug("curProgress=%s, next_diff=%s, giftExp=%s", curProgress, nextDiff, giftExp);

        // The maximum is kept as it is, while progress and secondary progress are set to it, which
        // shows a full bar during the light flash.
        float currMax = progressBar.getMax();
        progressBar.setMax((int) currMax);
        progressBar.setProgress((int) currMax);
        progressBar.setSecondaryProgress((int) currMax);
        playLightAnimation();
        // After 400 ms the bar switches to the new level's range.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgress(curProgress, nextDiff, giftExp);
            }
        }, 400);
    }

    private String formatDiff(int diff) {
        // Below 10000 the number is shown as is. From 10000 to 99999 it is divided by 10000 and
        // truncated to one decimal with "万" appended, so 12345 gives "1.2万" and 10000 gives
        // "1.0万". From 100000 up only the whole part is kept, so 250000 gives "25万".
        final double TEN_THOUSAND = 10000;

        String remindExp;
        if (diff < TEN_THOUSAND) {
            remindExp = String.valueOf(diff);
        } else if (diff >= TEN_THOUSAND && diff < 100000) {
            double temp = diff / TEN_THOUSAND;
            DecimalFormat df = new DecimalFormat("###.0");
            df.setRoundingMode(RoundingMode.DOWN);
            remindExp = df.format(temp) + "万";
        } else {
            remindExp = (int) (diff / TEN_THOUSAND) + "万";
        }

        return remindExp;
    }

    /**
     * 手动切换礼物后, 更新经验条
     */
    public void updateChosenGift(GiftModel gift, boolean isChoice) {
        // The gift must not be null; TopView filters null before calling. Deselecting shows an exp
        // gain of 0.
        int finalGiftExp = isChoice ? gift.exp : 0;
        // This uses the model cached by the last showExp or updateExp. If none was cached,
        // updateExp returns without change.
        ExpModel expModel = presenter.getExpModel();
        updateExp(expModel, finalGiftExp, true);
    }


    /**
     * 等级提升的光带动画
     */
    private void playLightAnimation() {
        // The light scales from 0 to 2 on both axes over 300 ms while fading in, all 100 ms after
        // start. It fades out once the fade-in ends; both fades use the default animator duration.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleLightAnimatorX = ObjectAnimator.ofFloat(lightView, ImageView.SCALE_X, 0, 2f);
        scaleLightAnimatorX.setInterpolator(new DecelerateInterpolator());
        scaleLightAnimatorX.setDuration(300);

        ObjectAnimator scaleLightAnimatorY = ObjectAnimator.ofFloat(lightView, ImageView.SCALE_Y, 0, 2f);
        scaleLightAnimatorY.setInterpolator(new DecelerateInterpolator());
        scaleLightAnimatorY.setDuration(300);

        ObjectAnimator alphaLightAnimatorShow = ObjectAnimator.ofFloat(lightView, ImageView.ALPHA, 0, 1f);
        alphaLightAnimatorShow.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator alphaLightAnimatorHide = ObjectAnimator.ofFloat(lightView, ImageView.ALPHA, 1f, 0);
        alphaLightAnimatorHide.setInterpolator(new DecelerateInterpolator());

        animatorSet.play(scaleLightAnimatorX).with(scaleLightAnimatorY).with(alphaLightAnimatorShow).after(100);
        animatorSet.play(alphaLightAnimatorHide).after(alphaLightAnimatorShow);
        animatorSet.start();
    }

    /**
     * 更新level 动画
     */
    private void animateLevelSwitch(final View preView, final View afterView) {


        // One AnimatorSet is reused for every level switch, and cancel stops a running switch
        // before the new animators are added.
        if (levelAnimator == null) {
            levelAnimator = new AnimatorSet();
        }
        levelAnimator.cancel();

        ObjectAnimator translatePreViewAnimatorY = ObjectAnimator.ofFloat(preView, View.TRANSLATION_Y, 0f, -80f);
        translatePreViewAnimatorY.setInterpolator(new DecelerateInterpolator());
        translatePreViewAnimatorY.setDuration(400);

        ObjectAnimator alphaPreViewAnimator = ObjectAnimator.ofFloat(preView, View.ALPHA, 1.0f, 0.0f);
        alphaPreViewAnimator.setInterpolator(new DecelerateInterpolator());
        alphaPreViewAnimator.setDuration(400);

        ObjectAnimator translateAfterViewAnimatorY = ObjectAnimator.ofFloat(afterView, View.TRANSLATION_Y, 80f, 0f);
        translateAfterViewAnimatorY.setInterpolator(new DecelerateInterpolator());
        translateAfterViewAnimatorY.setDuration(400);

        ObjectAnimator alphaAfterViewAnimator = ObjectAnimator.ofFloat(afterView, View.ALPHA, 0.0f, 1.0f);
        alphaAfterViewAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAfterViewAnimator.setDuration(400);
        alphaAfterViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Afterwards the old badge stays hidden and goes back to its original position, so
                // checkLevelUp can reuse it at the next level-up.
                preView.setAlpha(0f);
                preView.setTranslationY(0f);
            }
        });

        levelAnimator.play(translatePreViewAnimatorY).with(alphaPreViewAnimator).with(translateAfterViewAnimatorY).with(alphaAfterViewAnimator);
        levelAnimator.start();
    }

    /**
     * 更新经验值的动画
     */
    private void animateExpSwitch(final View preView, final View afterView) {

        // Same switch as the level badges: the "+N" text moves up and fades out while the remind
        // text moves in. cancel stops a pending swap when the user picks another gift within the
        // delay.
        if (expAnimator == null) {
            expAnimator = new AnimatorSet();
        }
        expAnimator.cancel();

        ObjectAnimator translatePreViewAnimatorY = ObjectAnimator.ofFloat(preView, View.TRANSLATION_Y, 0f, -80f);
        translatePreViewAnimatorY.setInterpolator(new DecelerateInterpolator());
        translatePreViewAnimatorY.setDuration(400);

        ObjectAnimator alphaPreViewAnimator = ObjectAnimator.ofFloat(preView, View.ALPHA, 1.0f, 0.0f);
        alphaPreViewAnimator.setInterpolator(new DecelerateInterpolator());
        alphaPreViewAnimator.setDuration(400);

        ObjectAnimator translateAfterViewAnimatorY = ObjectAnimator.ofFloat(afterView, View.TRANSLATION_Y, 80f, 0f);
        translateAfterViewAnimatorY.setInterpolator(new DecelerateInterpolator());
        translateAfterViewAnimatorY.setDuration(400);

        ObjectAnimator alphaAfterViewAnimator = ObjectAnimator.ofFloat(afterView, View.ALPHA, 0.0f, 1.0f);
        alphaAfterViewAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAfterViewAnimator.setDuration(400);
        alphaAfterViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The "+N" text ends hidden at its original position; the next showExpGain sets
                // its alpha back to 1.
                preView.setAlpha(0f);
                preView.setTranslationY(0f);
            }
        });

        // All four animators start together after the 3 s delay.
        expAnimator.play(translatePreViewAnimatorY).after(3000).with(alphaPreViewAnimator).with(translateAfterViewAnimatorY).with(alphaAfterViewAnimator);
        expAnimator.start();
    }
}
