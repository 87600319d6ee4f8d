/*
 * Shows a tappable room gift package badge whose image, size, count and link come from a
 * RoomGiftPackageModel. bind keeps a fallback model and the live id, then loadPackage fetches a
 * fresh model from FloatingRepository and observes it on the main thread. That model goes to
 * setData, or the fallback goes instead when the fetch errors or returns null. setData sizes the
 * views, builds jumpUrl, uses show_id to start or stop a periodic shake, and schedules
 * hideRunnable for the package end time. Window attach and detach pause and resume the shake timer
 * and any in-flight load, and a click plays a press bounce and opens jumpUrl.
 */
package com.cyvozo.gift.giftpackage;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.cyvozo.gift.R;
import com.cyvozo.gift.floating.FloatingRepository;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;

import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class RoomGiftPackageView extends CustomBaseViewRelative implements View.OnClickListener {

    private String jumpUrl;
    private String liveId;
    private RoomGiftPackageModel model;
    private SimpleDraweeView iconView;
    private TextView countView;
    private View packageLayout;
    /**
     * Created with no looper argument, so it posts to the thread that built the view; shake ticks
     * and the delayed hide both run there.
     */
    private Handler handler = new Handler();
    /**
     * The press and shake sets are rebuilt on each play; the scale animators they use come from
     * initViews, and the rotation ones come from layoutPackageView.
     */
    AnimatorSet pressAnimatorSet;
    AnimatorSet shakeAnimatorSet;
    ObjectAnimator scaleXDownAnimator;
    ObjectAnimator scaleXUpAnimator;
    ObjectAnimator scaleYDownAnimator;
    ObjectAnimator scaleYUpAnimator;
    ObjectAnimator rotateStartAnimator;
    ObjectAnimator rotateMidAnimator;
    ObjectAnimator rotateEndAnimator;
    /**
     * Non-null while a periodic shake is scheduled or paused by detach; stopShakeTimer sets it
     * back to null, and startShakeTimer starts only from null.
     */
    private Subscription timerSubscription;
    private Subscription loadSubscription;
    /**
     * Together with loadInterrupted, lets onAttachedToWindow rerun a fetch that
     * onDetachedFromWindow cancelled, using the same creator uid.
     */
    private int loadCreatorUid;
    private boolean loadInterrupted;
    /**
     * setData posts this for the package end time, so the badge hides and stops shaking even while
     * it is still bound.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            packageLayout.setVisibility(View.GONE);
            stopShakeTimer();
        }
    };

    public RoomGiftPackageView(Context context) {
        super(context);
    }

    public RoomGiftPackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_package;
    }

    /**
     * The scale animators only target packageLayout, so they are built once here; the rotations
     * depend on the image size and are rebuilt in layoutPackageView.
     */
    @Override
    protected void initViews() {
        packageLayout = findViewById(R.id.layout_roompackage);
        packageLayout.setOnClickListener(this);
        iconView = (SimpleDraweeView) findViewById(R.id.img_giftpackage_icon);
        countView = (TextView) findViewById(R.id.tv_giftpackage_num);


        // Press bounce: scale 1.0 to 0.8 and back on both axes, 100 ms per leg.
        scaleXDownAnimator = ObjectAnimator.ofFloat(packageLayout, View.SCALE_X, 1.0F, 0.8F);
        scaleXDownAnimator.setInterpolator(new LinearInterpolator());
        scaleXDownAnimator.setDuration(100);

        scaleYDownAnimator = ObjectAnimator.ofFloat(packageLayout, View.SCALE_Y, 1.0F, 0.8F);
        scaleYDownAnimator.setInterpolator(new LinearInterpolator());
        scaleYDownAnimator.setDuration(100);

        scaleXUpAnimator = ObjectAnimator.ofFloat(packageLayout, View.SCALE_X, 0.8F, 1.0F);
        scaleXUpAnimator.setInterpolator(new LinearInterpolator());
        scaleXUpAnimator.setDuration(100);

        scaleYUpAnimator = ObjectAnimator.ofFloat(packageLayout, View.SCALE_Y, 0.8F, 1.0F);
        scaleYUpAnimator.setInterpolator(new LinearInterpolator());
        scaleYUpAnimator.setDuration(100);

    }

    /**
     * The passed model is not shown directly; it is kept as the fallback for when the fresh fetch
     * fails or yields null.
     */
    public void bind(RoomGiftPackageModel roomGiftPackageModel, String liveId, int creatorUid) {
        this.model = roomGiftPackageModel;
        this.liveId = liveId;
        loadPackage(creatorUid);
    }

    public void loadPackage(int creatorUid){
        // Hidden until a result arrives, so the previous package is not shown in the meantime.
        packageLayout.setVisibility(View.GONE);
        // Cancels an earlier fetch so that its late result cannot overwrite the one started now.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadCreatorUid = creatorUid;
        loadInterrupted = false;
        loadSubscription = FloatingRepository.getInstance().fetchRoomGiftPackage(creatorUid)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the bound model is shown instead; if that is null, setData hides the
                // badge.
                setData(model);
            }

            @Override
            public void onNext(Object data) {
                // The Subscriber is raw, so each item arrives as Object and is cast to the model
                // type.
                RoomGiftPackageModel roomGiftPackageModel = (RoomGiftPackageModel) data;
                onDataLoaded(roomGiftPackageModel);
            }

            public void onDataLoaded(RoomGiftPackageModel data) {
                if (data == null) {
                    setData(model);
                } else {
                    setData(data);
                }
            }

        });
    }


    /**
     * Null data or missing config hides the badge; a missing href or img leaves everything as it
     * is. Otherwise the method appends bag_id and liveid to href to form jumpUrl. For example,
     * "a?x=1" becomes "a?x=1&bag_id=7&liveid=L", and "a" becomes "a?&bag_id=7&liveid=L".
     */
    public void setData(RoomGiftPackageModel data) {
        if (data == null || data.ext_conf == null || data.ext_conf.conf == null) {
            packageLayout.setVisibility(View.GONE);
            return;
        }
        // 缺少链接或图片时保持当前状态
        if (TextUtils.isEmpty(data.ext_conf.conf.href) || TextUtils.isEmpty(data.ext_conf.conf.img)) {
            return;
        }

        // A null or non-integer count throws inside the try and leaves 0, so the label hides;
        // "abc" and "0" hide it, and "3" shows 3.
        int countNum = 0;
        try {
            countNum = Integer.valueOf(data.count);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(data.count) || countNum == 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(data.count);
        }

        //拼接礼物包id和直播id参数
        if (!TextUtils.isEmpty(data.ext_conf.conf.href) && data.ext_conf.conf.href.contains("?"))
            jumpUrl = data.ext_conf.conf.href + "&bag_id=" + data.package_id + "&liveid=" + liveId;
        else if (!TextUtils.isEmpty(data.ext_conf.conf.href))
            jumpUrl = data.ext_conf.conf.href + "?" + "&bag_id=" + data.package_id + "&liveid=" + liveId;

        // This must run before the show_id branch, because it builds the rotation animators that
        // the shake ticks play.
        layoutPackageView(iconView, data);

        packageLayout.setVisibility(View.VISIBLE);

        // show_id 2 shakes every 1500 ms; show_id 0 stops shaking and hides the badge again; any
        // other value shows it still.
        if (data.ext_conf.show_id == 2) {
            startShakeTimer();
        } else if (data.ext_conf.show_id == 0) {
            stopShakeTimer();
            packageLayout.setVisibility(View.GONE);
        } else {
            stopShakeTimer();
        }

        // Drops a hide scheduled by an earlier setData, so only the latest end time applies.
        handler.removeCallbacks(hideRunnable);
        // The gap is taken as seconds: end_time 1000 and server_time 940 hide after 60 * 1000 =
        // 60000 ms; a gap of zero or less schedules nothing, so the badge stays up.
        if (data.ext_conf.conf.end_time - data.ext_conf.conf.server_time > 0) {
            handler.postDelayed(hideRunnable, (data.ext_conf.conf.end_time - data.ext_conf.conf.server_time) * 1000);
        }
    }

    /**
     * Scales bk_width and bk_height by f, the narrower screen side divided by base_width. For
     * example, a 1080 px side, base_width 375 and bk 75x90 give f = 2.88 and an image of 216x259.
     * The clickable layout is that size plus 30 dp of width and 20 dp of height.
     */
    private void layoutPackageView(SimpleDraweeView iconView, RoomGiftPackageModel roomPackageModel) {
        // Taking the smaller of width and height gives the portrait width in either orientation.
        int screenWidth = Math.min(ResourceUtils.getDisplayInfo().getScreenWidth(), ResourceUtils.getDisplayInfo().getScreenHeight());
        float f = (float) screenWidth / roomPackageModel.ext_conf.conf.base_width;
        // Adding 0.5f before the int cast rounds the dp-to-pixel conversion to the nearest pixel.
        int padding = (int) (AndroidUnit.DP.toPx(30) + 0.5f);
        int viewPadding = (int) (AndroidUnit.DP.toPx(20) + 0.5f);
        int allBkWidth = (int) (roomPackageModel.ext_conf.conf.bk_width * f) + padding;
        int allBkHeight = (int) (roomPackageModel.ext_conf.conf.bk_height * f) + viewPadding;
        ViewGroup.LayoutParams layoutParams = packageLayout.getLayoutParams();

        layoutParams.width = allBkWidth;
        layoutParams.height = allBkHeight;
        packageLayout.setLayoutParams(layoutParams);

        int imageWidth = (int) (roomPackageModel.ext_conf.conf.bk_width * f);
        int imageHeight = (int) (roomPackageModel.ext_conf.conf.bk_height * f);
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        iconView.setLayoutParams(params);

        ImageLoader.loadImage(iconView, roomPackageModel.ext_conf.conf.img, ImageRequest.CacheChoice.DEFAULT);

        // Each rotation pivots on the icon's bottom centre so it rocks about its base: 0 to -8
        // degrees, then to +8, then back to 0, 180 ms each.
        rotateStartAnimator = ObjectAnimator.ofFloat(this.iconView, View.ROTATION, 0.0F, -8.0F);
        this.iconView.setPivotY(imageHeight);
        this.iconView.setPivotX(imageWidth / 2);
        rotateStartAnimator.setInterpolator(new LinearInterpolator());
        rotateStartAnimator.setDuration(180);

        rotateMidAnimator = ObjectAnimator.ofFloat(this.iconView, View.ROTATION, -8.0F, 8.0F);
        this.iconView.setPivotY(imageHeight);
        this.iconView.setPivotX(imageWidth / 2);
        rotateMidAnimator.setInterpolator(new LinearInterpolator());
        rotateMidAnimator.setDuration(180);

        rotateEndAnimator = ObjectAnimator.ofFloat(this.iconView, View.ROTATION, 8.0F, 0.0F);
        this.iconView.setPivotY(imageHeight);
        this.iconView.setPivotX(imageWidth / 2);
        rotateEndAnimator.setInterpolator(new LinearInterpolator());
        rotateEndAnimator.setDuration(180);
    }


    /**
     * Both axes scale down together, then both scale up once scaleXDownAnimator ends, for 200 ms
     * in all.
     */
    public void playPressAnimation() {
        pressAnimatorSet = new AnimatorSet();
        pressAnimatorSet.play(scaleXDownAnimator).with(scaleYDownAnimator);
        pressAnimatorSet.play(scaleXUpAnimator).with(scaleYUpAnimator).after(scaleXDownAnimator);
        pressAnimatorSet.start();
    }

    /**
     * Chains the start, mid and end rotations into one 540 ms rock; the rotators must already
     * exist from layoutPackageView.
     */
    public void playShakeAnimation() {
        shakeAnimatorSet = new AnimatorSet();
        shakeAnimatorSet.play(rotateMidAnimator).after(rotateStartAnimator);
        shakeAnimatorSet.play(rotateEndAnimator).after(rotateMidAnimator);
        shakeAnimatorSet.start();
    }

    /**
     * The null check keeps a single periodic task; the first tick runs at once, then one every
     * 1500 ms on the computation scheduler.
     */
    public void startShakeTimer() {
        if (timerSubscription == null) {
            timerSubscription = RxExecutors.Computation.schedulePeriodically(new ShakeTask(), 0, 1500, TimeUnit.MILLISECONDS);
        }
    }

    public void stopShakeTimer() {
        if(timerSubscription != null)
        {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
    }

    /**
     * Runs on the computation scheduler, so it posts the animation to handler rather than touching
     * views itself.
     */
    private class ShakeTask implements Runnable {

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playShakeAnimation();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach unsubscribes but keeps the reference, while stopShakeTimer nulls it, so only a
        // shake paused by detach restarts here.
        if (timerSubscription != null && timerSubscription.isUnsubscribed()) {
            timerSubscription = null;
            startShakeTimer();
        }
        if (loadInterrupted) {
            loadInterrupted = false;
            loadPackage(loadCreatorUid);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The reference is left non-null so that onAttachedToWindow knows to restart the shake.
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
        // Only a load still in flight is flagged for retry; a finished one is not refetched on
        // reattach.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
            loadInterrupted = true;
        }
    }

    @Override
    public void onClick(View view) {
        // The bounce plays on every tap, but the link opens only once setData has built jumpUrl.
        if (view.getId() == R.id.layout_roompackage) {
            playPressAnimation();
            if (!TextUtils.isEmpty(jumpUrl))
                ServiceCenter.get(LiveRouter.class).openLink(getContext(), jumpUrl, "");
        }
    }
}
