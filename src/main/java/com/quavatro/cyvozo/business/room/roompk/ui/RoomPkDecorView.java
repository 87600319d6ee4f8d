package com.quavatro.cyvozo.business.room.roompk.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.entity.live.PKRankingListModel;
import com.quavatro.cyvozo.business.room.roompk.contract.PkMainContract;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetDocEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetInviteEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKBetRespEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKFirstBloodEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKPrizePoolInfo;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultCDEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKResultEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStreakEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKSubRankingMedalEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKUserInfo;
import com.quavatro.cyvozo.business.room.roompk.manager.PkSoundPlayer;
import com.quavatro.cyvozo.business.room.roompk.presenter.FaceAnimDialogManager;
import com.quavatro.cyvozo.business.room.roompk.resource.PkResourceManager;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.PkDialogHelper;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.PrizePoolDialog;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.RankingListDialog;
import com.quavatro.cyvozo.business.room.roompk.ui.view.BetEntryView;
import com.quavatro.cyvozo.business.room.roompk.ui.view.PkAnimations;
import com.quavatro.cyvozo.business.room.roompk.ui.view.gift.GiftContainerView;
import com.quavatro.cyvozo.business.room.roompk.ui.view.gift.PkGiftContainer;
import com.quavatro.cyvozo.business.room.roompk.util.PkDebugHelper;
import com.quavatro.cyvozo.business.room.roompk.util.PkSvgaCallback;
import com.quavatro.cyvozo.business.room.roompk.util.PkTimeFormatter;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * The view is built only in code through the single-Context constructor, and it inflates its whole
 * layout into itself. Clicks on the head rows and avatars are routed through an aspect before the
 * switch in onClickBody runs.
 */
public class RoomPkDecorView extends RelativeLayout implements View.OnClickListener, PkMainContract.PkResultView {
    /**
     * Static part of the onClick join point, built once by the static initializer. onClick
     * combines it with this instance and the clicked view for every tap.
     */
    private static JoinPoint.StaticPart clickJoinPoint;
    /**
     * This value is passed as both the width and the height to ImageUrlBuilder.buildSizedUrl, so
     * each avatar URL asks for a 100 by 100 image.
     */
    private static final int BLUE_AVATAR_SIZE = 100;
    private static final int RED_AVATAR_SIZE = 100;
    private RelativeLayout originContainer;
    private TextView countDown;


    private ProgressBar progressBar;

    private TextView blueSideProgress;
    private TextView blueIncomeProgress;
    private TextView redSideProgress;
    private TextView redIncomeProgress;


    private SimpleDraweeView blueVictor;
    private SimpleDraweeView redVictor;

    private ImageView blueTie;
    private ImageView redTie;
    private SimpleDraweeView blueAvatar;
    private SimpleDraweeView redAvatar;
    private View blueAvatarContainer;
    private View redAvatarContainer;
    private FrameLayout blueContainer;
    private FrameLayout redContainer;


    /**
     * Screen width in pixels, read once in initViews. setRealWH compares the reported player width
     * against it to decide whether the play seat must be resized.
     */
    private long screenWidth;

    private PkMainContract.PkControlView presenter;
    private ImageView progressStart;
    /**
     * Fraction that drives both the progress bar and the star position. A value of 0.3 gives
     * progress 3000 of 10000 and a star at 30% of the track, and the layout listener re-applies it
     * after every layout pass.
     */
    private double incomeProportion;
    /**
     * Width of the star marker, measured with unspecified specs before the first layout.
     * setStartPosition subtracts half of it to center the star on the proportion point.
     */
    private int starWidth;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Countdown length in seconds, stored by setCountDownTime. startCountDown multiplies it by
     * 1000, and hideResult plays the intro animations only when it exceeds 60.
     */
    private long countDownTime;
    /**
     * Progress scale of the bar. A proportion is multiplied by it, so 0.5 maps to 5000, the
     * midpoint set at init.
     */
    private final int maxProgress = 10000;
    private BetEntryView betEntryView;
    private FaceAnimDialogManager faceAnimDialogManager;
    private View rootView;
    private LottieAnimationView vsAnimView;
    private FrameLayout playSeatContainer;
    /**
     * Current width of the video area. It starts equal to screenWidth and is updated by setRealWH,
     * and getPlayHeight derives the play seat height from it.
     */
    private long playerWidth;
    private CountDownTimer countDownTimer;
    /**
     * Pixel length of the track that the star moves along, equal to the screen width minus 18dp.
     */
    private int progressTrackWidth = 0;
    /**
     * A 10dp band at each end of the track. Inside this band the star is pinned so that it never
     * runs past the bar's ends.
     */
    private int starMargin;
    private SVGAImageView svgaAnimView;
    /**
     * Each of the four arrays has three slots. bindRankHeads indexes them in parallel with the
     * rank list, so slot i of a container array holds slot i of the matching head array.
     */
    private SimpleDraweeView[] blueHeadViews = new SimpleDraweeView[3];
    private SimpleDraweeView[] redHeadViews = new SimpleDraweeView[3];
    private FrameLayout[] blueHeadContainers = new FrameLayout[3];
    private FrameLayout[] redHeadContainers = new FrameLayout[3];
    private RelativeLayout pkRedHeadContain;
    private RelativeLayout pkBlueHeadContain;
    /**
     * Holds the same object as blueHeadViews[0]. bindRankHeads compares header views against it by
     * identity and reports that slot's model through onPkModelChanged.
     */
    private SimpleDraweeView firstRedPortrait;
    /**
     * Holds the same object as redHeadViews[0], and bindRankHeads reports that slot's model
     * through onPkModel.
     */
    private SimpleDraweeView firstBluePortrait;
    /**
     * Created when the view is constructed and reused by both showPrizePool and showBetInvite, so
     * only one prize-pool dialog instance exists per view.
     */
    private PrizePoolDialog prizePoolDialog = new PrizePoolDialog(getContext());
    /**
     * Plays the countdown tick, countdown end and first-blood sounds. onResultReset releases it.
     */
    private PkSoundPlayer soundManager = PkSoundPlayer.create(getContext());
    /**
     * The victor badge chosen by the most recent result, either blueVictor for the opponent or
     * redVictor for the current side. showStreak draws the streak picture into it and stays silent
     * while it is still null.
     */
    private SimpleDraweeView winnerVictor;
    /**
     * A parent layout pass places progressStart according to its layout params, which overwrites
     * the bounds set manually in setStartPosition. Re-applying the stored proportion after every
     * global layout keeps the star in place.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            PkDebugHelper.reset();
            setStartPosition(incomeProportion);
        }
    };
    /**
     * A JSON object with a data array of four entries, each carrying status, resource name, id,
     * picture URL and audio URL, plus error fields.
     */
    String resourceListJson = "{\n" +
            "\t\"data\": [{\n" +
            "\t\t\"status\": 0,\n" +
            "\t\t\"resource_name\": \"\\u80e1\\u5b50\",\n" +
            "\t\t\"resource_id\": 100,\n" +
            "\t\t\"resource_pic\": \"http://img2.liveapp.example/MTUzMjY4NTAzODMyOSM0NTEjanBn.jpg\",\n" +
            "\t\t\"resource_url\": \"http://m4a.liveapp.example/MTUzMjY4MzMyOTEyNiM0MjMjbTRh.m4a\"\n" +
            "\t}, {\n" +
            "\t\t\"status\": 0,\n" +
            "\t\t\"resource_name\": \"\\u732a\",\n" +
            "\t\t\"resource_id\": 400,\n" +
            "\t\t\"resource_pic\": \"http://img2.liveapp.example/MTUzMjY4NTE2NTUxNiM0NTEjanBn.jpg\",\n" +
            "\t\t\"resource_url\": \"http://m4a.liveapp.example/MTUzMjY4NDU0MzgzMyM5OTEjbTRh.m4a\"\n" +
            "\t}, {\n" +
            "\t\t\"status\": 1,\n" +
            "\t\t\"resource_name\": \"\\u4e4c\\u9e26\",\n" +
            "\t\t\"resource_id\": 300,\n" +
            "\t\t\"resource_pic\": \"http://img2.liveapp.example/MTUzMjY4NDg4MzQ0OSM2OTEjanBn.jpg\",\n" +
            "\t\t\"resource_url\": \"http://m4a.liveapp.example/MTUzMjY4MzQ5NjE1NyM5ODAjbTRh.m4a\"\n" +
            "\t}, {\n" +
            "\t\t\"status\": 1,\n" +
            "\t\t\"resource_name\": \"\\u5154\\u5b50\",\n" +
            "\t\t\"resource_id\": 200,\n" +
            "\t\t\"resource_pic\": \"http://img2.liveapp.example/MTUzMjY4NDg2MzE5NiM4NjQjanBn.jpg\",\n" +
            "\t\t\"resource_url\": \"http://m4a.liveapp.example/MTUzMjY4MzQyNTUzNSM5NzgjbTRh.m4a\"\n" +
            "\t}],\n" +
            "\t\"error_msg\": \"\\u64cd\\u4f5c\\u6210\\u529f\",\n" +
            "\t\"dm_error\": 0\n" +
            "}";

    static {
        // Runs once when the class loads, so clickJoinPoint exists before any instance can receive
        // a click.
        initJoinPoints();
    }

    /**
     * The constructor inflates and binds all views synchronously. Fields such as presenter and
     * svgaAnimView stay null until setPresenter is called or a victor animation is played.
     */
    public RoomPkDecorView(Context context) {
        super(context);
        initViews();
    }

    @Override
    public void setRealWH(int width, int height, int liveWidth, int liveHeight) {
        playerWidth = width;
        if (playSeatContainer != null && width != screenWidth) {
            setViewSize(playSeatContainer, ViewGroup.LayoutParams.MATCH_PARENT, getPlayHeight());
        }
    }

    private int getPlayHeight() {
        // Each half of the player is treated as a 3:4 cell. The long division happens first, so a
        // width of 1081 becomes 540, and 540 * 4/3 gives 720.
        return (int) (playerWidth / 2 * (double) (4f / 3f));
    }

    @NonNull
    private ViewGroup.LayoutParams ensureLayoutParams(int dp, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp);
        }
        return lp;
    }


    private void initViews() {
        // The screen width must be read first, because getPlayHeight and progressTrackWidth below
        // depend on it.
        playerWidth = screenWidth = ResourceUtils.getInstance().getScreenWidth();
        // Calling inflate with attachToRoot set to true returns the root, so rootView is this view
        // itself. All findViewById calls therefore search the same tree.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.room_pk_decor_view, this, true);
        originContainer = (RelativeLayout) findViewById(R.id.origin_container);
        playSeatContainer = (FrameLayout) rootView.findViewById(R.id.play_seat);
        // The play seat gets its default height here, before any setRealWH call arrives.
        setViewSize(playSeatContainer, ViewGroup.LayoutParams.MATCH_PARENT, getPlayHeight());

        vsAnimView = (LottieAnimationView) rootView.findViewById(R.id.pk_room_vs_anim);
        // The vs animation is twice the play seat's height.
        setViewSize(vsAnimView, ViewGroup.LayoutParams.MATCH_PARENT, getPlayHeight() * 2);
        // On a 1080px-wide screen at density 3, the track is 1080 - 54 = 1026px.
        progressTrackWidth = (int) (screenWidth - DensityUtils.dp2px(getContext(), 18));
        starMargin = DensityUtils.dp2px(getContext(), 10);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        blueSideProgress = (TextView) rootView.findViewById(R.id.blue_side_progress);
        blueIncomeProgress = (TextView) rootView.findViewById(R.id.blue_income_progress);
        redSideProgress = (TextView) rootView.findViewById(R.id.red_side_progress);
        redIncomeProgress = (TextView) rootView.findViewById(R.id.red_income_progress);
        countDown = (TextView) rootView.findViewById(R.id.count_down);

        blueVictor = (SimpleDraweeView) rootView.findViewById(R.id.blue_victor);
        redVictor = (SimpleDraweeView) rootView.findViewById(R.id.red_victor);

        blueTie = (ImageView) rootView.findViewById(R.id.blue_tie);
        redTie = (ImageView) rootView.findViewById(R.id.red_tie);
        blueAvatar = (SimpleDraweeView) rootView.findViewById(R.id.blue_avatar);
        redAvatar = (SimpleDraweeView) rootView.findViewById(R.id.red_avatar);
        pkRedHeadContain = (RelativeLayout) rootView.findViewById(R.id.pk_red_head_contain);
        // Both head rows are clickable, and onClickBody opens a RankingListDialog for the side
        // that was tapped.
        pkRedHeadContain.setOnClickListener(this);
        pkBlueHeadContain = (RelativeLayout) rootView.findViewById(R.id.pk_blue_head_contain);
        pkBlueHeadContain.setOnClickListener(this);

        blueHeadViews[0] = (SimpleDraweeView) rootView.findViewById(R.id.sd_portrait_1);
        firstRedPortrait = blueHeadViews[0];
        blueHeadViews[1] = (SimpleDraweeView) rootView.findViewById(R.id.sd_portrait_2);
        blueHeadViews[2] = (SimpleDraweeView) rootView.findViewById(R.id.sd_portrait_3);

        redHeadViews[0] = (SimpleDraweeView) rootView.findViewById(R.id.sd_portrait_4);
        firstBluePortrait = redHeadViews[0];
        redHeadViews[1] = (SimpleDraweeView) rootView.findViewById(R.id.sd_portrait_5);
        redHeadViews[2] = (SimpleDraweeView) rootView.findViewById(R.id.sd_portrait_6);

        blueHeadContainers[0] = (FrameLayout) rootView.findViewById(R.id.fl_portrait_container_1);
        blueHeadContainers[1] = (FrameLayout) rootView.findViewById(R.id.fl_portrait_container_2);
        blueHeadContainers[2] = (FrameLayout) rootView.findViewById(R.id.fl_portrait_container_3);

        redHeadContainers[0] = (FrameLayout) rootView.findViewById(R.id.fl_portrait_container_4);
        redHeadContainers[1] = (FrameLayout) rootView.findViewById(R.id.fl_portrait_container_5);
        redHeadContainers[2] = (FrameLayout) rootView.findViewById(R.id.fl_portrait_container_6);


        blueContainer = (FrameLayout) rootView.findViewById(R.id.blue_container);
        redContainer = (FrameLayout) rootView.findViewById(R.id.red_container);
        blueAvatarContainer = rootView.findViewById(R.id.blue_avatar_container);
        redAvatarContainer = rootView.findViewById(R.id.red_avatar_container);

        progressStart = (ImageView) rootView.findViewById(R.id.progress_start);
        // A spec of 0 means UNSPECIFIED, so the star reports its natural width before any layout
        // and can be centered immediately.
        progressStart.measure(0, 0);
        starWidth = progressStart.getMeasuredWidth();
        progressBar.setMax(maxProgress);
        // The bar starts at the midpoint, 5000 of 10000, until the first score arrives.
        progressBar.setProgress(maxProgress / 2);
        blueAvatar.setOnClickListener(this);
        redAvatar.setOnClickListener(this);
        betEntryView = (BetEntryView) findViewById(R.id.bet_entry);
        // This listener is added once here and removed in onResultReset.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void setViewSize(View view, int width, int height) {
        // Both dimensions are then set explicitly, so the height passed to ensureLayoutParams only
        // matters when the view had no params.
        ViewGroup.LayoutParams lp = ensureLayoutParams(height, view);
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    private void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void setPresenter(PkMainContract.PkControlView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showScore(PKUserInfo red, PKUserInfo blue, double proportion) {
        PkDebugHelper.updateIncomeProportion(proportion);
        this.incomeProportion = proportion;
        // These two labels are looked up again on every call instead of being kept as fields.
        TextView blueSide = (TextView) rootView.findViewById(R.id.blue_side);
        TextView redSide = (TextView) rootView.findViewById(R.id.red_side);
        if (progressStart != null) {
            // The star is hidden here and made visible again by setStartPosition just below.
            progressStart.setVisibility(View.INVISIBLE);
        }
        // For example, a proportion of 0.37 gives progress 3700.
        setProgress((int) (maxProgress * proportion));

        setStartPosition(proportion);

        // When either user is missing, only the proportion display changes.
        if (red == null || blue == null) {
            return;
        }
        //设置主播名字
        TextView blueNick = (TextView) rootView.findViewById(R.id.blue_nick_name);
        blueNick.setText(blue.getNick());
        TextView redNick = (TextView) rootView.findViewById(R.id.red_nick_name);
        redNick.setText(red.getNick());
        // 设置支持哪边主播的提示文字
        if (blue.isMineSide()) {
            progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progress_room_pk_mine_blue));
            blueSide.setText(R.string.mine_pk_side);
            redSide.setText(R.string.change_pk_side);
            blueSideProgress.setText(R.string.mine_pk_side);
            redSideProgress.setText(R.string.change_pk_side);
        } else {
            progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progress_room_pk_mine_blue));
            blueSide.setText(R.string.change_pk_side);
            redSide.setText(R.string.mine_pk_side);
            blueSideProgress.setText(R.string.change_pk_side);
            redSideProgress.setText(R.string.mine_pk_side);
        }

        // The income is cast to int before formatting, so only its low 32 bits reach the
        // formatter.
        blueIncomeProgress.setText(PkTimeFormatter.formatOnlineCount((int) blue.getIncome()));
        redIncomeProgress.setText(PkTimeFormatter.formatOnlineCount((int) red.getIncome()));

        // Reads countDownTime, so setCountDownTime must be called before showScore to show the
        // right period.
        countDown.setText(String.format("%s", PkTimeFormatter.formatPeriod(countDownTime)));

        Drawable drawable = getResources().getDrawable(R.drawable.pk_icon);
        int padding = (int) AndroidUnit.DP.toPx(2);
        // The icon's bounds are shifted down by 2dp to line it up with the countdown text.
        drawable.setBounds(0, padding, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + padding);
        countDown.setCompoundDrawablePadding((int) AndroidUnit.DP.toPx(3));
        countDown.setCompoundDrawables(drawable, null, null, null);
        // TextView.setTextSize treats its argument as sp, so the converted value is applied in sp.
        countDown.setTextSize(AndroidUnit.DP.toSP(14));
        countDown.setTextColor(0xffffffff);
        final String format = "%s";
        // Passing false selects the match countdown, which plays tick sounds and the victor SVGA
        // near the end.
        startCountDown(format, countDownTime, false);

        String blueAvatarUrl = ImageUrlBuilder.buildSizedUrl(blue.getPortrait(), BLUE_AVATAR_SIZE, BLUE_AVATAR_SIZE);
        String redAvatarUrl = ImageUrlBuilder.buildSizedUrl(red.getPortrait(), RED_AVATAR_SIZE, RED_AVATAR_SIZE);
        PkDebugHelper.setPortraits(blueAvatarUrl, redAvatarUrl);
        ImageLoader.displayImage(blueAvatar, blueAvatarUrl, ImageRequest.CacheChoice.SMALL);
        ImageLoader.displayImage(redAvatar, redAvatarUrl, ImageRequest.CacheChoice.SMALL);
    }

    /**
     * Does nothing when countDown is 0 or less. Any earlier timer is cancelled, so only one ticks
     * at a time. An input of 90 creates a 90000 ms timer with 1000 ms ticks. The first setText is
     * guarded because format can come from server text in showResultCountdown.
     */
    private void startCountDown(final String format, long countDown, boolean isResult) {
        if (countDown > 0) {
            try {
                this.countDown.setText(String.format(format, PkTimeFormatter.formatPeriod(countDown)));
            } catch (Exception e1) {
                ThrowableExtension.printStackTrace(e1);
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            countDownTimer = new CountDownTimer(countDown * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates the remaining time, so the first tick at about
                    // 89999 ms shows 89. onFinish reports 0 separately.
                    onCountTick(format, isResult, Integer.valueOf((int) (millisUntilFinished / 1000L)));
                }

                @Override
                public void onFinish() {
                    onCountTick(format, isResult, 0);
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Sounds and the victor animation run only for the match countdown. At 9 both the victor SVGA
     * and a tick sound play, values from 1 to 9 tick, and 0 plays the end sound.
     */
    private void onCountTick(String format, boolean isResult, Integer value) {
        countDown.setText(String.format(format, PkTimeFormatter.formatPeriod(value)));
        if (!isResult) {
            if (value == 9) {
                playVictorSvga();
            }
            if (value >= 1 && value < 10) {
                soundManager.playCountDownTick();
            }
            if (value == 0) {
                soundManager.playCountDownEnd();
            }
        }
    }

    private void playVictorSvga() {
        // The presenter's match id is used as a local file path. The method returns without any
        // animation when that path is empty or the file does not exist.
        String effect = presenter.getMatchId();
        if (TextUtils.isEmpty(effect)) {
            return;
        }

        File file = new File(effect);
        if (!file.exists()) {
            return;
        }

        // The new view is stored in the field so that stopSvga can find and remove it later.
        svgaAnimView = new SVGAImageView(getContext());
        svgaAnimView.setLoops(1);
        svgaAnimView.setCallback(new PkSvgaCallback() {
            @Override
            public void onFinished() {
                playSeatContainer.removeView(svgaAnimView);
            }
        });

        try {
            InputStream inputStream = new FileInputStream(file);
            SVGAParser parser = new SVGAParser(getContext());
            parser.parse(inputStream, file.getName(), new SVGAParser.ParseCompletion() {

                @Override
                public void onComplete(SVGAVideoEntity svgaVideoItem) {
                    // On a successful parse the animation is added centered in the play seat at
                    // 360 by 120 dp. The finish and error callbacks remove it again.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) AndroidUnit.DP.toPx(360), (int) AndroidUnit.DP.toPx(120));
                    params.gravity = Gravity.CENTER;
                    playSeatContainer.addView(svgaAnimView, params);

                    SVGADrawable drawable = new SVGADrawable(svgaVideoItem);
                    svgaAnimView.setImageDrawable(drawable);
                    svgaAnimView.startAnimation();
                }

                @Override
                public void onError() {
                    playSeatContainer.removeView(svgaAnimView);
                }
            });
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window releases timers, subscriptions, listeners and managers through the
        // same path the presenter uses.
        onResultReset();
    }

    @Override
    public void updateScore(PKUserInfo blue, PKUserInfo red, double proportion) {
        this.incomeProportion = proportion;
        setProgress((int) (maxProgress * proportion));
        setStartPosition(proportion);
        if (red == null || blue == null) {
            return;
        }
        // Only positive increments launch a floating "+ n" bubble, so 0 or negative values are
        // skipped.
        if (blue.getIncomeAdd() > 0) {
            showBlueIncomeAdd(blue.getIncomeAdd());
        }
        if (red.getIncomeAdd() > 0) {
            showRedIncomeAdd(red.getIncomeAdd());
        }
        blueIncomeProgress.setText(PkTimeFormatter.formatOnlineCount((int) blue.getIncome()));
        redIncomeProgress.setText(PkTimeFormatter.formatOnlineCount((int) red.getIncome()));
    }

    /**
     * With a track of 1026, a margin of 30 and a star width of 60: a proportion of 0.5 gives 513,
     * so left is 483. A proportion of 0.01 gives 10, which is within the margin, so left is 30 -
     * 30 = 0. A proportion of 0.99 gives 1015, which is at or past 996, so left is 996 - 30 = 966.
     */
    private void setStartPosition(double proportion) {
        PkDebugHelper.updateStarWidth(proportion, starWidth, progressTrackWidth);
        progressStart.setVisibility(View.VISIBLE);
        int left = (int) (progressTrackWidth * proportion);
        if (left <= starMargin) {
            left = starMargin - starWidth / 2;
        } else if (left >= progressTrackWidth - starMargin) {
            left = progressTrackWidth - starMargin - starWidth / 2;
        } else {
            left = left - starWidth / 2;
        }

        PkDebugHelper.updateStarProgress(left, progressStart);

        // The star is re-laid out only when its left edge changes. This bounds change does not
        // survive a parent layout, which is why layoutListener calls this method again.
        if (progressStart.getLeft() != left) {
            progressStart.layout(left, progressStart.getTop(), starWidth + left, progressStart.getBottom());
            progressStart.setLeft(left);
        }
    }

    @Override
    public void setCountDownTime(long countDownTime) {
        this.countDownTime = countDownTime;
    }

    @Override
    public void showResultCountdown(PKResultCDEntity entity) {
        stopSvga();
        String format = entity.c + " %s";
        try {
            long countDown = Long.parseLong(entity.countdown);
            this.countDown.setText(String.format(format, countDown));
            this.countDown.setTextColor(Color.parseColor("#FFD300"));
            this.countDown.setTextSize(AndroidUnit.DP.toSP(12));
            this.countDown.setCompoundDrawables(null, null, null, null);
            // Passing true marks this as the result countdown, so its ticks play no sounds and
            // trigger no victor animation.
            startCountDown(format, countDown, true);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void stopSvga() {
        // Before any victor animation exists, svgaAnimView is null and indexOfChild returns -1, so
        // nothing runs.
        if (playSeatContainer.indexOfChild(svgaAnimView) != -1) {
            svgaAnimView.pauseAnimation();
            playSeatContainer.removeView(svgaAnimView);
        }
    }

    @Override
    public void showResult(PKResultEntity resultEntity, boolean dialogShowCondition) {
        if (presenter != null && resultEntity != null) {
            if (resultEntity.winner == 0) {
                blueVictor.setVisibility(View.GONE);
                redVictor.setVisibility(View.GONE);
                blueTie.setVisibility(View.VISIBLE);
                redTie.setVisibility(View.VISIBLE);
                presenter.showUser(null);
            }

            PKUserInfo selfUser = presenter.getSelfUser();
            PKUserInfo opponentUser = presenter.getOpponentUser();
            if (opponentUser != null) {
                if (opponentUser.getUid() == resultEntity.winner) {
                    blueVictor.setVisibility(View.VISIBLE);
                    redVictor.setVisibility(View.GONE);
                    blueTie.setVisibility(View.GONE);
                    redTie.setVisibility(View.GONE);
                    presenter.showUser(opponentUser);
                    winnerVictor = blueVictor;
                }
            }
            if (selfUser != null) {
                if (selfUser.getUid() == resultEntity.winner) {
                    blueVictor.setVisibility(View.GONE);
                    redVictor.setVisibility(View.VISIBLE);
                    blueTie.setVisibility(View.GONE);
                    redTie.setVisibility(View.GONE);
                    presenter.showUser(selfUser);
                    winnerVictor = redVictor;
                }
            }
        }
        // Passing dialogShowCondition through lets the ranking callback decide whether to show the
        // MVP animation.
        showResultRanking(dialogShowCondition);
        betEntryView.hideTriggerButton();
    }

    /**
     * Uses the same badge rules as showResult but loads no ranking. showGiftRanking calls it
     * first, so the ranking and MVP wait until the medal animation finishes.
     */
    public void applyPkResult(PKResultEntity resultEntity) {
        if (presenter != null && resultEntity != null) {
            if (resultEntity.winner == 0) {
                blueVictor.setVisibility(View.GONE);
                redVictor.setVisibility(View.GONE);
                blueTie.setVisibility(View.VISIBLE);
                redTie.setVisibility(View.VISIBLE);
                presenter.showUser(null);
            }

            PKUserInfo selfUser = presenter.getSelfUser();
            PKUserInfo opponentUser = presenter.getOpponentUser();
            if (opponentUser != null) {
                if (opponentUser.getUid() == resultEntity.winner) {
                    blueVictor.setVisibility(View.VISIBLE);
                    redVictor.setVisibility(View.GONE);
                    blueTie.setVisibility(View.GONE);
                    redTie.setVisibility(View.GONE);
                    presenter.showUser(opponentUser);
                    winnerVictor = blueVictor;
                }
            }
            if (selfUser != null) {
                if (selfUser.getUid() == resultEntity.winner) {
                    blueVictor.setVisibility(View.GONE);
                    redVictor.setVisibility(View.VISIBLE);
                    blueTie.setVisibility(View.GONE);
                    redTie.setVisibility(View.GONE);
                    presenter.showUser(selfUser);
                    winnerVictor = redVictor;
                }
            }
        }
        betEntryView.hideTriggerButton();
    }

    /**
     * Loads the top three of the side not marked isMineSide. When the self user is on the mine
     * side, the opponent's list is loaded, and otherwise the self user's. The first argument false
     * reveals the opposite head row and allows the MVP step.
     */
    private void showResultRanking(boolean dialogShowCondition) {
        PkDebugHelper.logDebug("PKResult");
        if (presenter != null) {
            PKUserInfo selfUser = presenter.getSelfUser();
            PKUserInfo opponentUser = presenter.getOpponentUser();
            if (selfUser == null) {
                return;
            }
            if (selfUser.isMineSide()) {
                loadRankingList(false, opponentUser.getUid(), 3, dialogShowCondition);
            } else {
                loadRankingList(false, selfUser.getUid(), 3, dialogShowCondition);
            }
        }
    }

    // Click body, invoked through the AspectJ closure.
    static final void onClickBody(RoomPkDecorView view, View v, JoinPoint point) {
        // The blue head row opens the opponent's ranking and the red head row opens the self
        // user's. Tapping an avatar refreshes the follow relation, and the result is added to
        // subscriptions.
        switch (v.getId()) {
            case R.id.pk_blue_head_contain: {
                view.presenter.onRankingClick();
                RankingListDialog blueDialog = new RankingListDialog(view.getContext(),
                        view.presenter.getOpponentUser().getUid(), view.presenter.getPresenter().isHost(),
                        view.presenter.getOpponentUser().isMineSide());
                blueDialog.show();
                break;
            }
            case R.id.pk_red_head_contain: {
                view.presenter.onRankingClick();
                RankingListDialog redDialog = new RankingListDialog(view.getContext(),
                        view.presenter.getSelfUser().getUid(), view.presenter.getPresenter().isHost(),
                        view.presenter.getSelfUser().isMineSide());
                redDialog.show();
                break;
            }
            case R.id.blue_avatar:
                // A fast second tap within ClickUtils' window is ignored for the blue avatar.
                if (!ClickUtils.isFastDoubleClick(v) && view.presenter.getOpponentUser() != null) {
                    PkDialogHelper.refreshBlueRelation(view.presenter.getOpponentUser(), view.subscriptions);
                }
                break;
            case R.id.red_avatar:
                if (view.presenter.getSelfUser() != null) {
                    PkDialogHelper.refreshRedRelation(view.presenter.getSelfUser(), view.subscriptions);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The click body runs through RoomVisitorAspect's around advice. onClickBody runs only
     * if that advice proceeds with the join point.
     */
    @Override
    public void onClick(View v) {
        // The array order (this, v, joinPoint) matches the parameters of onClickBody that the
        // closure calls.
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        ProceedingJoinPoint linkClosureAndJoinPoint = new RoomPkDecorViewClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648);
        aspectOf.aroundOnClick(linkClosureAndJoinPoint);
    }

    @Override
    public void hideResult() {
        if (countDownTime > 60) {
            hideBlueAvatarAnim();
            showRedHeadAnim();
            vsAnimView.playAnimation();
            vsAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    countDown.setVisibility(View.VISIBLE);
                    requestPresenterStart();
                }
            });
        } else {
            countDown.setVisibility(View.VISIBLE);
            requestPresenterStart();
            redAvatarContainer.setVisibility(View.INVISIBLE);
            blueAvatarContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void requestPresenterStart() {
        // The presenter refresh follows the intro, so the score and timer requests come after the
        // animation has finished.
        presenter.refresh();
    }

    @Override
    public void setPkVisible(boolean visible) {
        if (betEntryView != null && visible) {
            if (TextUtils.isEmpty(presenter.getPkTitle())) return;

            betEntryView.setVisibility(View.VISIBLE);
            setBetRatio(presenter.getPkTitle());
        }
    }

    @Override
    public void showFirstBlood(PKFirstBloodEntity entity) {
        PkDebugHelper.logDebug("onFirstBlood" + entity.toString());
        if (presenter != null) {
            // The presenter turns the entity into the resource id used to fetch the first-blood
            // SVGA file.
            playFirstBlood(presenter.formatFirstBlood(entity), entity);
        }
    }

    @Override
    public void showStreak(PKStreakEntity streakEntity) {
        // Depends on showResult or applyPkResult having set winnerVictor first. The streak picture
        // is drawn at 90 by 90 dp, with the victory drawable as fallback.
        if (winnerVictor != null && streakEntity != null)
            ImageLoader2.displayBannerDp(streakEntity.streak_pic, winnerVictor, R.drawable.victory, 90, 90);
    }

    @Override
    public void showGiftRanking(PkGiftContainer pkGiftContainer, PKResultEntity pkResultEntity, PKResultCDEntity pkResultCDEntity, PKStreakEntity pkStreakEntity, PKSubRankingMedalEntity pkSubRankingMedalEntity) {
        if (pkGiftContainer == null || pkSubRankingMedalEntity == null) {
            return;
        }
        if (pkGiftContainer.isLiveEnd()) {
            return;
        }
        applyPkResult(pkResultEntity);

        if (pkResultCDEntity != null) {
            showResultCountdown(pkResultCDEntity);
        }
        showStreak(pkStreakEntity);
        //礼物播放动画
        pkGiftContainer.initView();
        pkGiftContainer.bindMedalData(pkSubRankingMedalEntity);
        pkGiftContainer.playMedalAnimation(pkSubRankingMedalEntity, new GiftContainerView.GiftPlayCallback() {
            @Override
            public void onReady() {
                // The live can end while the medal animation is loading, so the flag is checked
                // again before the upgrade step.
                if (!pkGiftContainer.isLiveEnd()) {
                    showGiftUpgrade(pkGiftContainer, pkSubRankingMedalEntity);
                }
            }

            @Override
            public void onFinished(boolean isFinish) {
                pkGiftContainer.setBalanceVisible(View.GONE);
                pkGiftContainer.postVisibilityEvent(true);
                showResult(pkResultEntity, true);
            }
        });
    }

    private void showGiftUpgrade(PkGiftContainer pkGiftContainer, PKSubRankingMedalEntity pkSubRankingMedalEntity) {
        // An upgrade resource id of 0 means there is no upgrade animation. The balance and the
        // container are shown straight away.
        if (pkSubRankingMedalEntity.getRank_upgrade_res_id() == 0) {
            showGiftBalance(pkGiftContainer, pkSubRankingMedalEntity);
            hideGiftContainer(pkGiftContainer);
            pkGiftContainer.postVisibilityEvent(false);
            return;
        }
        // When the main SVGA is ready, the container is shown and started. When it finishes, all
        // SVGAs pause and the balance appears.
        pkGiftContainer.playMainSvga(pkSubRankingMedalEntity.getRank_upgrade_res_id(), new GiftContainerView.GiftPlayCallback() {
            @Override
            public void onReady() {
                hideGiftContainer(pkGiftContainer);
                pkGiftContainer.postVisibilityEvent(false);
                pkGiftContainer.startMainSvga();
            }

            @Override
            public void onFinished(boolean isFinish) {
                pkGiftContainer.pauseAllSvga();
                showGiftBalance(pkGiftContainer, pkSubRankingMedalEntity);
            }
        });
    }

    private void showGiftBalance(PkGiftContainer pkGiftContainer, PKSubRankingMedalEntity pkSubRankingMedalEntity) {
        // The star and rank SVGA and the balance appear first, and the progress follows 800 ms
        // later through postGiftProgress.
        pkGiftContainer.startStarAndRankSvga();
        pkGiftContainer.setBalanceVisible(View.VISIBLE);
        postGiftProgress(pkGiftContainer, pkSubRankingMedalEntity);
    }

    private void postGiftProgress(PkGiftContainer pkGiftContainer, PKSubRankingMedalEntity pkSubRankingMedalEntity) {
        // The Handler is bound to the current thread's Looper. onResultReset does not cancel this
        // delayed runnable.
        new Handler().postDelayed(() -> {
            pkGiftContainer.setProgressVisible(View.VISIBLE);
            pkGiftContainer.onPerformanceChanged(pkSubRankingMedalEntity);
        }, 800);
    }

    private void hideGiftContainer(PkGiftContainer pkGiftContainer) {
        // Calls pkGiftContainer.show() only while the hosting Activity is not finishing. The cast
        // requires the context to be an Activity, and any other context throws ClassCastException.
        if (getContext() != null) {
            Activity activity = (Activity) getContext();
            if (activity != null && !activity.isFinishing()) {
                pkGiftContainer.show();
            }
        }
    }

    @Override
    public void showPrizePool(PKPrizePoolInfo prizePoolInfo) {
        // The confirm button sends the dialog's selected ratio through showPkCount and dismisses
        // the dialog. The cancel button only dismisses it.
        PkDialogHelper.showPrizePoolInfo(prizePoolDialog, getContext(), prizePoolInfo, (View.OnClickListener) v -> {
            if (presenter != null) {
                if (prizePoolDialog != null)
                    presenter.showPkCount(prizePoolDialog.getSelectedRatio());
            }

            if (prizePoolDialog != null) {
                prizePoolDialog.dismiss();
            }
        }, (View.OnClickListener) v -> {
            if (prizePoolDialog != null) {
                prizePoolDialog.dismiss();
            }
        });
    }

    @Override
    public void showBetInvite(PKBetInviteEntity betInviteEntity) {
        // Both buttons send the invite's ratio back, with "agree" or "reject", and then dismiss
        // the shared dialog.
        PkDialogHelper.showBetInvitePrizePool(prizePoolDialog, getContext(), betInviteEntity, (View.OnClickListener) v -> {
            if (presenter != null) {
                presenter.showPair(betInviteEntity.ratio, "agree");
            }
            if (prizePoolDialog != null) {
                prizePoolDialog.dismiss();
            }
        }, (View.OnClickListener) v -> {
            if (presenter != null) {
                presenter.showPair(betInviteEntity.ratio, "reject");
            }
            if (prizePoolDialog != null) {
                prizePoolDialog.dismiss();
            }
        });
    }

    @Override
    public void showRankingList(PKRankingListModel resultEntity) {
        // The red row is filled when the self user is on the mine side, and the blue row
        // otherwise. Nothing happens when the presenter has no self user.
        PKUserInfo selfUser = presenter.getSelfUser();
        if (selfUser != null) {
            if (selfUser.isMineSide()) {
                bindRankHeads(redHeadContainers, redHeadViews, resultEntity.rank_list);
            } else {
                bindRankHeads(blueHeadContainers, blueHeadViews, resultEntity.rank_list);
            }
        }
    }

    @Override
    public void showPkStart(PKStartEntity startEntity) {
        // At the start of a match, loads the top three of whichever user is on the mine side,
        // checking the self user first. The first argument true fills that side's row and never
        // shows the MVP.
        PKUserInfo selfUser = presenter.getSelfUser();
        PKUserInfo opponentUser = presenter.getOpponentUser();
        if (selfUser != null && selfUser.isMineSide()) {
            loadRankingList(true, selfUser.getUid(), 3, false);
        } else if (opponentUser != null && opponentUser.isMineSide()) {
            loadRankingList(true, opponentUser.getUid(), 3, false);
        }
    }

    /**
     * Plays the first-blood SVGA with the actor's avatar in the "avatar" slot. An empty resource
     * string skips the whole animation. The file subscription is added to subscriptions, so
     * onResultReset cancels a pending fetch.
     */
    public void playFirstBlood(String resourceUrl, PKFirstBloodEntity entity) {
        PkDebugHelper.logDebug("firstblood: " + entity.toString());
        String resourceId = resourceUrl;
        if (TextUtils.isEmpty(resourceId)) {
            PkDebugHelper.logDebug("firstblood: no resource");
            return;
        }
        String portrait = entity.portrait;
        int stranger = entity.stranger;

        // Stranger masking is turned off when the current user is the actor or the liver, so they
        // always see the real portrait.
        if (entity.id == UserManager.getInstance().getUid()) {
            stranger = 0;
        }

        if (entity.liver_id == UserManager.getInstance().getUid()) {
            stranger = 0;
        }

        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);

        SVGAImageView anim = new SVGAImageView(getContext());
        anim.setLoops(1);
        anim.setCallback(new PkSvgaCallback() {
            @Override
            public void onFinished() {
                container.removeView(anim);
            }
        });

        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        if (stranger == 1) {
            // The rect is passed as the padding argument of BitmapFactory.decodeResourceStream
            // through decodeBitmapResource.
            int RC_SIZE = (int) AndroidUnit.DP.toPx(2);
            Rect rect = new Rect(RC_SIZE, RC_SIZE, RC_SIZE, RC_SIZE);
            Bitmap bitmap = decodeBitmapResource(getResources(), R.drawable.head_secret_icon, null, rect);
            dynamicEntity.setDynamicImage(bitmap, "avatar");
        } else {
            dynamicEntity.setDynamicImage(portrait, "avatar");
        }
        subscriptions.add(PkResourceManager.getInstance().getResourceFile(resourceId).subscribe(new Action1<File>() {
            @Override
            public void call(File file) {
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    ThrowableExtension.printStackTrace(e);
                    PkDebugHelper.logDebug("firstblood file not found");
                }
                if (inputStream != null) {
                    SVGAParser parser = new SVGAParser(getContext());
                    String fileName = file.getName();
                    PkDebugHelper.logDebug("firstblood file name: " + fileName);
                    parser.parse(inputStream, fileName, new SVGAParser.ParseCompletion() {

                        @Override
                        public void onComplete(SVGAVideoEntity svgaVideoItem) {
                            // On a successful parse the animation is added at 360 by 175 dp,
                            // centered horizontally and 45dp from the top, and the first-blood
                            // sound plays.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    (int) AndroidUnit.DP.toPx(360),
                                    (int) AndroidUnit.DP.toPx(175));
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            params.topMargin = (int) AndroidUnit.DP.toPx(45);
                            container.addView(anim, params);

                            SVGADrawable drawable = new SVGADrawable(svgaVideoItem, dynamicEntity);
                            anim.setImageDrawable(drawable);
                            anim.startAnimation();

                            soundManager.playFirstBlood();
                            PkDebugHelper.logDebug("firstblood svga parse complete");
                        }

                        @Override
                        public void onError() {
                            container.removeView(anim);
                            PkDebugHelper.logDebug("firstblood svga parse error");
                        }
                    });
                } else {
                    PkDebugHelper.logDebug("firstblood InputStream null");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The view is added only after a successful parse, so removeView here has nothing
                // to remove when the fetch itself failed.
                container.removeView(anim);
            }
        }));
    }

    /**
     * This changes the passed item's stranger flag when the item is the current user, or when the
     * presenter's partner is the current user. It fills "avatar_mvp" and "content" and plays a
     * full-width SVGA fetched by the PK id.
     */
    void showMvp(@NonNull PKRankingListModel.PKModel item) {
        PkDebugHelper.logDebug("MVP: stranger" + item.stranger);
        if (item.id == UserManager.getInstance().getUid()) {
            item.stranger = 0;
        }

        PKUserInfo pkUserInfo = presenter.getPartnerUser();
        if (pkUserInfo != null && pkUserInfo.getUid() == UserManager.getInstance().getUid()) {
            item.stranger = 0;
        }

        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        final SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        if (item.stranger == 1) {
            // The masked avatar is decoded without padding, unlike the one in playFirstBlood.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_secret_icon);
            dynamicEntity.setDynamicImage(bitmap, "avatar_mvp");
        } else {
            dynamicEntity.setDynamicImage(item.portrait, "avatar_mvp");
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(AndroidUnit.DP.toPx(5.5f));
        textPaint.setShadowLayer(1F, 1F, 1F, Color.parseColor("#F2EEBD"));
        textPaint.setARGB(0x80, 0xff, 0xe7, 0x0f);

        if (item.stranger == 1) {
            dynamicEntity.setDynamicText("神秘人", textPaint, "content");
        } else {
            String text = item.nick;
            if (!TextUtils.isEmpty(text)) {
                // Trace with 10px per character, a 60px limit and a 10px ellipsis, for "ABCDEFGH"
                // (80px): the loop trims to "ABCDE", where next is 4, because 50 + 10 is not over
                // 60. substring(0, next - 1) then keeps "ABC", and the ellipsis is appended.
                final float width = AndroidUnit.DP.toPx(60);
                int next = text.length() - 1;
                String str = new String(new char[]{'…'});
                float TRAILING_TEXT_WIDTH = textPaint.measureText(str);
                boolean needEllipsize = false;
                if (textPaint.measureText(text) > width) {
                    needEllipsize = true;
                }
                if (needEllipsize) {
                    while (textPaint.measureText(text) + TRAILING_TEXT_WIDTH > width) {
                        text = text.substring(0, next);
                        --next;
                    }
                }
                if (needEllipsize) {
                    text = text.substring(0, next - 1).concat(str);
                }
                dynamicEntity.setDynamicText(text, textPaint, "content");
            }
        }

        final SVGAImageView anim = new SVGAImageView(getContext());
        anim.setLoops(1);
        anim.setCallback(new PkSvgaCallback() {
            @Override
            public void onFinished() {
                container.removeView(anim);
            }
        });

        // The PK id names the MVP resource. This subscription is not added to subscriptions, so
        // onResultReset does not cancel it.
        String resourceId = presenter.getPkId();
        PkResourceManager.getInstance().getResourceFile(resourceId).subscribe(new Action1<File>() {
            @Override
            public void call(File file) {
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    ThrowableExtension.printStackTrace(e);
                    PkDebugHelper.logDebug("mvp file not found");
                }
                if (inputStream != null) {
                    SVGAParser parser = new SVGAParser(getContext());
                    String fileName = file.getName();
                    PkDebugHelper.logDebug("mvp file name: " + fileName);
                    parser.parse(inputStream, fileName, new SVGAParser.ParseCompletion() {

                        @Override
                        public void onComplete(SVGAVideoEntity svgaVideoItem) {
                            // The animation is screen width wide and twice that tall. It is pulled
                            // up by the container's top padding plus 40dp so it covers the upper
                            // area.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) screenWidth, (int) screenWidth * 2);
                            params.topMargin = (int) (-originContainer.getPaddingTop() - AndroidUnit.DP.toPx(40));
                            container.addView(anim, params);

                            SVGADrawable drawable = new SVGADrawable(svgaVideoItem, dynamicEntity);
                            anim.setImageDrawable(drawable);
                            anim.startAnimation();
                            PkDebugHelper.logDebug("mvp svga parse complete");
                        }

                        @Override
                        public void onError() {
                            container.removeView(anim);
                            PkDebugHelper.logDebug("mvp svga parse error");
                        }
                    });
                } else {
                    PkDebugHelper.logDebug("mvp InputStream null");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                container.removeView(anim);
            }
        });
    }

    @Override
    public void showMessage(String message) {
        // Incoming messages are shown as the bet ratio text, and the introduce listener is rewired
        // each time.
        setBetRatio(message);
    }

    @Override
    public void showBetResponse(PKBetRespEntity rsp) {
        if ("agree".equalsIgnoreCase(rsp.ans)) {
            if (TextUtils.isEmpty(rsp.toast)) {
                ToastUtils.show("奖金池设置成功");
            }
            setBetRatio(rsp.ratio);
            betEntryView.hideTriggerButton();
        } else {
            if (TextUtils.isEmpty(rsp.toast)) {
                ToastUtils.show("对方拒绝了您的建议，本场PK不设奖池");
            }
        }
        if (!TextUtils.isEmpty(rsp.toast)) {
            ToastUtils.show(rsp.toast);
        }
    }

    @Override
    public void hideAll() {
        betEntryView.ensureTriggerButton();
        betEntryView.setOnTriggerListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastDoubleClick(betEntryView)) {
                    if (presenter != null) {
                        presenter.clear();
                    }
                }
            }
        });
    }

    @Override
    public void showBetDoc(PKBetDocEntity docEntity) {
        PkDialogHelper.showBetDoc(docEntity, getContext());
    }

    private void setBetRatio(String currentRatio) {
        // Each call replaces the introduce listener, which calls presenter.resume.
        betEntryView.setRatio(currentRatio);
        betEntryView.setOnIntroduceListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastDoubleClick(v)) {
                    if (presenter != null) {
                        presenter.resume();
                    }
                }
            }
        });
    }

    private void hideBlueAvatarAnim() {
        PkAnimations.startBlueAvatarAnim(blueAvatarContainer);
    }

    private void showRedHeadAnim() {
        // When the slide-in ends, the head row of the mine side is revealed, red if the self user
        // is mine and blue otherwise. Nothing is revealed when there is no self user.
        PkAnimations.startRedAvatarAnim(redAvatarContainer, screenWidth, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (presenter.getSelfUser() == null) {
                    return;
                }
                if (presenter.getSelfUser().isMineSide()) {
                    pkRedHeadContain.setVisibility(VISIBLE);
                } else {
                    pkBlueHeadContain.setVisibility(VISIBLE);
                }
            }
        });
    }

    private void showBlueIncomeAdd(long blueIncomeAdd) {
        PkDebugHelper.updateRedIncome(blueIncomeAdd);

        FrameLayout blueIncomeAddLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout
                .blue_income_add_layout, blueContainer, false);
        TextView incomeAdd = (TextView) blueIncomeAddLayout.findViewById(R.id.income_add);
        incomeAdd.setText(String.format(" + %s", blueIncomeAdd));
        blueContainer.addView(blueIncomeAddLayout);

        PkDebugHelper.bindBlueContainer(blueContainer);

        // The bubble flies from 20dp to 30dp on the x axis and from 3/5 of the height minus 40dp
        // to 3/5 minus 110dp on the y axis. For a height of 500 at density 3, that is y 180 to y
        // -30. Before layout the measured height is 0, so both points start above the container.
        PointF flyPoint = new PointF(DensityUtils.dp2px(getContext(), 20), blueContainer.getMeasuredHeight() * 3 / 5 - DensityUtils.dp2px(getContext(), 40));
        PointF targetPoint = new PointF(DensityUtils.dp2px(getContext(), 30), blueContainer.getMeasuredHeight() * 3 / 5 - DensityUtils.dp2px(getContext(), 110));
        animateIncomeAdd(incomeAdd, blueContainer, blueIncomeAddLayout, flyPoint, targetPoint);
    }

    private void showRedIncomeAdd(long redIncomeAdd) {
        PkDebugHelper.updateBlueIncome(redIncomeAdd);
        FrameLayout redIncomeAddLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout
                .red_income_add_layout, redContainer, false);

        TextView income_add = (TextView) redIncomeAddLayout.findViewById(R.id.income_add);
        income_add.setText(String.format(" + %s", redIncomeAdd));
        redContainer.addView(redIncomeAddLayout);

        // Mirrors the blue path from the right edge: the bubble moves from 70dp to 80dp inside the
        // measured width, on the same vertical curve.
        PointF flyPoint = new PointF(redContainer.getMeasuredWidth() - DensityUtils.dp2px(getContext(), 70),
                redContainer.getMeasuredHeight() * 3 / 5 - DensityUtils.dp2px(getContext(), 40));
        PointF targetPoint = new PointF(redContainer.getMeasuredWidth() - DensityUtils.dp2px(getContext(), 80),
                redContainer.getMeasuredHeight() * 3 / 5 - DensityUtils.dp2px(getContext(), 110));

        animateIncomeAdd(income_add, redContainer, redIncomeAddLayout, flyPoint, targetPoint);
    }

    private void animateIncomeAdd(TextView income_add, FrameLayout redContainer, FrameLayout redIncomeAddLayout, PointF
            flyPoint, PointF targetPoint) {
        // Each bubble layout is removed when its flight ends, so repeated increments do not pile
        // up children in the container. The same helper serves both sides despite its parameter
        // names.
        PkAnimations.flyTextAlongBezier(income_add, flyPoint, targetPoint, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (redContainer != null) {
                    redContainer.removeView(redIncomeAddLayout);
                }
            }
        });
    }

    public void loadRankingList(boolean isSetArgumentPortrait, int liverUid, int count, boolean dialogShowCondition) {
        // When isSetArgumentPortrait is true, the mine side's row is filled without changing its
        // visibility. When it is false, the opposite row is revealed and filled, and the MVP step
        // runs only if dialogShowCondition is also true. The subscription is not tracked in
        // subscriptions.
        presenter.loadRanking(liverUid, count).doOnNext(listModelResultPair -> {
            PKRankingListModel resultEntity = listModelResultPair.getData();
            PKUserInfo selfUser = presenter.getSelfUser();
            if (isSetArgumentPortrait) {
                if (selfUser != null && selfUser.isMineSide()) {
                    bindRankHeads(redHeadContainers, redHeadViews, resultEntity.rank_list);
                } else {
                    bindRankHeads(blueHeadContainers, blueHeadViews, resultEntity.rank_list);
                }
            } else if (selfUser != null && !selfUser.isMineSide()) { //查询对方头像时,我方为蓝方
                pkRedHeadContain.setVisibility(VISIBLE);
                bindRankHeads(redHeadContainers, redHeadViews, resultEntity.rank_list);
            } else {//查询对方头像时，我方为红方
                pkBlueHeadContain.setVisibility(VISIBLE);
                bindRankHeads(blueHeadContainers, blueHeadViews, resultEntity.rank_list);
            }
            if (!isSetArgumentPortrait) {
                if (dialogShowCondition) {
                    tryShowMvp();
                }
            }
        }).subscribe(new DefaultSubscriber("CrowdDialog-->getFirstPage-->live"));
    }

    public void bindRankHeads(FrameLayout[] containers, SimpleDraweeView[] headers, ArrayList<PKRankingListModel.PKModel> rankLists) {
        // All three containers are hidden first, so a list of two leaves the third slot hidden.
        // The list must have at most three entries, the array length, or containers[i] throws. A
        // null list leaves the whole row hidden.
        boolean isMaster = presenter.getPresenter().isHost();
        for (FrameLayout container : containers) {
            container.setVisibility(GONE);
        }
        if (headers == null || rankLists == null) {
            return;
        }
        for (int i = 0; i < rankLists.size(); i++) {
            containers[i].setVisibility(VISIBLE);
            if (rankLists.get(i).stranger == 1) {
                // A stranger's real portrait is shown only to that ranked user, or to the host
                // when the row belongs to the host's own side. Everyone else sees the secret icon.
                if (rankLists.get(i).id == UserManager.getInstance().getUid() || (isMaster && isSelfRank(containers))) {
                    ImageLoader2.displayBannerDp(rankLists.get(i).portrait, headers[i], R.drawable.default_head, 32, 32);
                } else {
                    ImageLoader2.displayBannerDp(null, headers[i], R.drawable.head_secret_icon, 32, 32);

                }
            } else {
                ImageLoader2.displayBannerDp(rankLists.get(i).portrait, headers[i], R.drawable.default_head, 32, 32);
            }
            // Slot 0 of each row is matched by identity, so the presenter learns each side's top
            // entry.
            if (headers[i] == firstBluePortrait) {
                presenter.onPkModel(rankLists.get(i));
            }
            if (headers[i] == firstRedPortrait) {
                presenter.onPkModelChanged(rankLists.get(i));
            }
        }
    }

    /**
     * Matches on array identity. The red row pairs with the self user and the blue row with the
     * opponent, and the result is true when that user is the one logged in. Any other array gives
     * false.
     */
    private boolean isSelfRank(FrameLayout[] containers) {
        PKUserInfo red = presenter.getSelfUser();
        PKUserInfo blue = presenter.getOpponentUser();
        if (containers == redHeadContainers) {
            return (red != null && red.getUid() == UserManager.getInstance().getUid());
        } else if (containers == blueHeadContainers) {
            return (blue != null && blue.getUid() == UserManager.getInstance().getUid());
        } else {
            return false;
        }
    }

    /**
     * The presenter's partner picks the side. If the partner is the self user, the red MVP is
     * used; if the partner is the opponent, the blue MVP is used. The face dialog shows only when
     * the logged-in user is that MVP. The MVP animation then plays when an item was found.
     */
    private void tryShowMvp() {
        PkDebugHelper.logDebug("tryShowMVP");
        PKUserInfo partner = presenter.getPartnerUser();
        if (partner == null) {
            return;
        }

        PKRankingListModel.PKModel mRedMVP = presenter.getSelfModel();
        PKRankingListModel.PKModel mBlueMVP = presenter.getOpponentModel();

        PKUserInfo opponent = presenter.getOpponentUser();
        PKUserInfo selfUser = presenter.getSelfUser();
        LiveModel live = presenter.getLiveModel();

        PKRankingListModel.PKModel item = null;
        // A new manager is created on every call; the previous one is released first, and the
        // latest one is released in onResultReset.
        if (faceAnimDialogManager != null) {
            faceAnimDialogManager.release();
        }
        faceAnimDialogManager = new FaceAnimDialogManager(getContext());

        if (selfUser != null && partner.getUid() == selfUser.getUid()) {
            if (mRedMVP != null && mRedMVP.id == UserManager.getInstance().getUid())
                faceAnimDialogManager.show(live, opponent, selfUser);
            item = mRedMVP;
        }

        if (opponent != null && partner.getUid() == opponent.getUid()) {
            if (mBlueMVP != null && mBlueMVP.id == UserManager.getInstance().getUid())
                faceAnimDialogManager.show(live, opponent, selfUser);
            item = mBlueMVP;
        }

        if (item != null) {
            showMvp(item);
        }
    }

    @Override
    public void onResultReset() {
        if (subscriptions != null) {
            subscriptions.clear();
        }

        if (redContainer != null) {
            redContainer.clearAnimation();
        }

        if (blueContainer != null) {
            blueContainer.clearAnimation();
        }

        if (blueAvatarContainer != null) {
            blueAvatarContainer.clearAnimation();
        }

        if (redAvatarContainer != null) {
            redAvatarContainer.clearAnimation();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (rootView != null) {
            // removeOnGlobalLayoutListener exists from API 16 on, and older devices use the
            // deprecated method with the same effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
        if (faceAnimDialogManager != null) {
            faceAnimDialogManager.release();
        }

        if (soundManager != null) {
            soundManager.release();
        }
    }

    /**
     * The raw resource is opened together with its TypedValue, so decodeResourceStream can apply
     * the resource's density. Any exception leaves the result null, and the stream is always
     * closed. A null result while decoding into opts.inBitmap raises IllegalArgumentException
     * instead.
     */
    public static Bitmap decodeBitmapResource(Resources res, int id, BitmapFactory.Options opts, Rect rect) {
        Bitmap bm = null;

        InputStream is = null;
        try {
            final TypedValue value = new TypedValue();
            is = res.openRawResource(id, value);
            bm = BitmapFactory.decodeResourceStream(res, value, is, rect, opts);
        } catch (final Exception e) {
            /*
             * Do nothing. If the exception happened on open, bm will be null.
             */
        } finally {
            try {
                if (is != null) is.close();
            } catch (final IOException e) {
                // Ignore
            }
        }

        if (bm == null && opts != null && opts.inBitmap != null) {
            throw new IllegalArgumentException("Problem decoding into existing bitmap");
        }

        return bm;
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("RoomPkDecorView.java", RoomPkDecorView.class);
        // The signature describes the public void onClick(View v) of this class. That matches the
        // join point that onClick builds from clickJoinPoint.
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.roompk.ui.RoomPkDecorView", "android.view.View", "v", "", "void"), 664);
    }

}
