/*
 * Plays a two-plane fly-by: a right plane crosses the screen leftward while firing bullets, and
 * when its animator set ends a mirrored left plane crosses the other way and fires its own. The
 * constructor inflates the layout, loads the creator and sender portraits into both planes, then
 * builds the position, tilt and frame-animation resources that startAnimation wires into two
 * AnimatorSets. Bullet animators and delayed frame animations run on top of each plane's flight,
 * and they share the fire ImageViews by toggling their visibility. When the left plane's set ends,
 * finishAnimation hides the view, notifies the AnimationCallback and releases every animator, so
 * each instance plays the sequence once.
 */
package com.cyvozo.gift.fullscreen.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.animation.callback.AnimationCallback;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;

public class GamePlaneView extends RelativeLayout {

    /**
     * Timings are in milliseconds. The right plane's set lasts MOVE_DURATION (7000) because its
     * tilt runs only ROTATE_DURATION (3500) and then holds its last value.
     */
    private static final int MOVE_DURATION = 7000;
    private static final int PLANE_FIRE_DURATION = 1000;
    private static final int ROTATE_DURATION = MOVE_DURATION / 2;
    /**
     * The left plane starts when the right plane's set ends, so finishAnimation runs 7000 + 6000 =
     * 13000 ms after startAnimation.
     */
    private static final int LEFT_MOVE_DURATION = 6000;
    private LayoutInflater inflater;
    private RelativeLayout planeBody; //分别为开始的飞机body  结尾处自己的飞机body 位移的view
    /**
     * Mirrored horizontally in initViews and moved toward +X, so it crosses in the opposite
     * direction to planeBody.
     */
    private RelativeLayout leftPlaneBody;
    private ImageView pushFire; //推进燃料
    private ImageView leftPushFire;
    /**
     * Each fire view on a side is shown when a bullet animator for that side is created, and
     * hidden when any bullet on that side ends.
     */
    private ImageView leftTopFire; //结尾火花
    private ImageView leftBottomFire; //结尾火花
    private ImageView rightTopFire; //结尾火花
    private ImageView rightBottomFire; //结尾火花
    private ImageView rightTopBulletFirst; //结尾子弹
    private ImageView rightTopBulletSecond; //结尾子弹
    private ImageView rightBottomBulletFirst; //结尾子弹
    private ImageView rightBottomBulletSecond; //结尾子弹
    private ImageView leftTopBulletFirst; //结尾子弹
    private ImageView leftTopBulletSecond; //结尾子弹
    private ImageView leftBottomBulletFirst; //结尾子弹
    private ImageView leftBottomBulletSecond; //结尾子弹

    private DisplayMetrics displayMetrics;
    private ValueAnimator planeTranslateXAnimator; //飞机x位移动画
    private ValueAnimator planeTranslateYAnimator; //飞机y位移动画
    private ValueAnimator planeRotationAnimator; //飞机旋转动画

    private ValueAnimator leftPlaneTranslateXAnimator; //飞机x位移动画
    private ValueAnimator leftPlaneTranslateYAnimator; //飞机y位移动画
    private ValueAnimator leftPlaneRotationAnimator; //飞机旋转动画

    private AnimatorSet planeAnimatorSet;

    private AnimatorSet leftPlaneAnimatorSet;
    private Context context;

    /**
     * May be null. It is notified through onAnimationFinish when the left plane's set ends.
     */
    private AnimationCallback animationStateListener; //动画监听

    private View rootView;

    /**
     * Loaded into both receiver images, while senderImgUrl fills both sender images.
     */
    private String createrImgUrl;
    private String senderImgUrl;

    private SimpleDraweeView senderImage; //发送者图像
    private SimpleDraweeView receiverImage; //接受者图像

    private SimpleDraweeView leftSenderImage; //发送者图像
    private SimpleDraweeView leftReceiverImage; //接受者图像

    /**
     * initViews must run before initAnimators, because the animators target the views it finds and
     * use the displayMetrics it reads.
     */
    public GamePlaneView(Context context, AnimationCallback animationStateListener, String userImgUrl, String giftUserImg) {
        super(context);
        this.context = context;
        this.animationStateListener = animationStateListener;
        this.createrImgUrl = userImgUrl;
        this.senderImgUrl = giftUserImg;
        initViews();
        initAnimators();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        displayMetrics = getContext().getResources().getDisplayMetrics();
        // With attachToRoot true, inflate returns the root, so rootView is this view itself, and
        // later delayed posts go through it.
        rootView = inflater.inflate(R.layout.game_plane_view, this, true);
        planeBody = (RelativeLayout) rootView.findViewById(R.id.rl_plane_body);
        leftPlaneBody = (RelativeLayout) rootView.findViewById(R.id.rl_left_plane_body);

        leftPushFire = (ImageView) rootView.findViewById(R.id.iv_left_plane_push_fire);
        pushFire = (ImageView) rootView.findViewById(R.id.iv_plane_push_fire);

        leftTopFire = (ImageView) rootView.findViewById(R.id.iv_left_top_plane_fire);
        leftBottomFire = (ImageView) rootView.findViewById(R.id.iv_left_bottom_plane_fire);
        rightTopFire = (ImageView) rootView.findViewById(R.id.iv_right_top_plane_fire);
        rightBottomFire = (ImageView) rootView.findViewById(R.id.iv_right_bottom_plane_fire);

        rightTopBulletFirst = (ImageView) rootView.findViewById(R.id.iv_right_top_plane_bullet_first);
        rightTopBulletSecond = (ImageView) rootView.findViewById(R.id.iv_right_top_plane_bullet_second);
        rightBottomBulletFirst = (ImageView) rootView.findViewById(R.id.iv_right_bottom_plane_bullet_first);
        rightBottomBulletSecond = (ImageView) rootView.findViewById(R.id.iv_right_bottom_plane_bullet_second);

        leftTopBulletFirst = (ImageView) rootView.findViewById(R.id.iv_left_top_plane_bullet_first);
        leftTopBulletSecond = (ImageView) rootView.findViewById(R.id.iv_letf_top_plane_bullet_second);
        leftBottomBulletFirst = (ImageView) rootView.findViewById(R.id.iv_left_bottom_plane_bullet_first);
        leftBottomBulletSecond = (ImageView) rootView.findViewById(R.id.iv_letf_bottom_plane_bullet_second);

        senderImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_sender_img);
        receiverImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_recv_img);

        leftSenderImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_left_sender_img);
        leftReceiverImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_left_recv_img);


        // TextUtils.isEmpty covers both null and empty. A missing URL skips loading, and both
        // images keep what the layout gave them.
        if (!TextUtils.isEmpty(createrImgUrl)) {
            PortraitLoader.loadPortrait(createrImgUrl, receiverImage, R.drawable.default_head_small); //加载创建者头像
            PortraitLoader.loadPortrait(createrImgUrl, leftReceiverImage, R.drawable.default_head_small); //加载创建者头像
        }
        if (!TextUtils.isEmpty(senderImgUrl)) {
            PortraitLoader.loadPortrait(senderImgUrl, senderImage, R.drawable.default_head_small); //加载发送者头像
            PortraitLoader.loadPortrait(senderImgUrl, leftSenderImage, R.drawable.default_head_small); //加载发送者头像
        }


        // A scale of -1 mirrors the left plane's content horizontally, matching its travel in the
        // opposite direction to planeBody.
        leftPlaneBody.setScaleX(-1);  //反转画面
        leftPlaneBody.setScaleY(1);

    }

    /**
     * Builds the six plane animators and sets the frame-animation drawables; nothing starts here.
     * The right plane's X travel is -(2 × widthPixels + 650) px, e.g. -2810 on a 1080-px-wide
     * screen, and the left plane's is the positive mirror, which carries each body well past the
     * far edge.
     */
    private void initAnimators() {
        //第一个飞机的动作
        planeTranslateXAnimator = ObjectAnimator.ofFloat(planeBody, "translationX", 0f, -displayMetrics.widthPixels * 2 - 650); //屏幕的2倍宽度
        // Y passes through three keyframes, -500 → 20 → -100. AccelerateInterpolator eases time so
        // most of the movement comes late, and the tilt goes from -5 to 5 degrees.
        planeTranslateYAnimator = ObjectAnimator.ofFloat(planeBody, "translationY", -500f, 20.0f, -100);  //状态的变化 y值的变化
        planeRotationAnimator = ObjectAnimator.ofFloat(planeBody, "rotation", -5f, 0, 5f);// 倾斜角度的变化


        // At half time (3500 ms) PlaneInterpolator returns 0.5, so the plane is at half its
        // travel, e.g. -1405 px on a 1080-px screen.
        planeTranslateXAnimator.setInterpolator(new com.cyvozo.gift.fullscreen.view.GamePlaneView.PlaneInterpolator());
        planeTranslateYAnimator.setInterpolator(new AccelerateInterpolator());
        planeRotationAnimator.setInterpolator(new AccelerateInterpolator());

        planeTranslateXAnimator.setDuration(MOVE_DURATION);
        planeTranslateYAnimator.setDuration(MOVE_DURATION);
        // Rotation finishes after 3500 ms and holds 5 degrees for the rest of the 7000 ms flight.
        planeRotationAnimator.setDuration(ROTATE_DURATION);


        //第二个飞机的动作
        leftPlaneTranslateXAnimator = ObjectAnimator.ofFloat(leftPlaneBody, "translationX", 0f, displayMetrics.widthPixels * 2 + 650);
        // Left plane keyframes: Y -200 → -20 → 200 and tilt -15 → 5 degrees, all over 6000 ms,
        // alongside its +X travel.
        leftPlaneTranslateYAnimator = ObjectAnimator.ofFloat(leftPlaneBody, "translationY", -200f, -20f, 200f);
        leftPlaneRotationAnimator = ObjectAnimator.ofFloat(leftPlaneBody, "rotation", -15f, 0, 5f);


        leftPlaneTranslateXAnimator.setInterpolator(new com.cyvozo.gift.fullscreen.view.GamePlaneView.PlaneInterpolator());
        leftPlaneTranslateYAnimator.setInterpolator(new AccelerateInterpolator());
        leftPlaneRotationAnimator.setInterpolator(new AccelerateInterpolator());

        leftPlaneTranslateXAnimator.setDuration(LEFT_MOVE_DURATION);
        leftPlaneTranslateYAnimator.setDuration(LEFT_MOVE_DURATION);
        leftPlaneRotationAnimator.setDuration(LEFT_MOVE_DURATION);

        //初始化帧动画的资源
        leftPushFire.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.game_plane_body_push_fire_anim));
        // playFrameAnimation later casts these drawables to AnimationDrawable, so these resources
        // must stay frame animations.
        pushFire.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.game_plane_body_push_fire_anim));

        rightTopFire.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.game_plane_fire_anim));
        rightBottomFire.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.game_plane_fire_anim));
        leftTopFire.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.game_plane_fire_anim));
        leftBottomFire.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.game_plane_fire_anim));

    }

    /**
     * Builds, but does not start, a one-second bullet flight of one screen width to the left in
     * the bullet's own X coordinates, which begins pendtime ms after start. As a side effect it
     * shows that side's two fire views at once, and every bullet's end hides them again. With
     * delays of 2000 and 2600, the fires first go invisible at 3000 ms and again at 3600 ms after
     * start.
     */
    private ObjectAnimator createBulletAnimator(final ImageView bulletView, int pendtime, final boolean isRight) {
        ObjectAnimator bulletAnimator = ObjectAnimator.ofFloat(bulletView, "translationX", 0f, isRight ? -displayMetrics.widthPixels : -displayMetrics.widthPixels);
        bulletAnimator.setInterpolator(new AccelerateInterpolator());
        bulletAnimator.setDuration(1000);
        bulletAnimator.setStartDelay(pendtime);
        bulletAnimator.setTarget(bulletView);
        // The bullet stays hidden until its start delay passes. onAnimationStart then shows it,
        // and the end listener removes it from layout with GONE.
        bulletView.setVisibility(INVISIBLE);
        if (isRight) {
            rightTopFire.setVisibility(VISIBLE);
            rightBottomFire.setVisibility(VISIBLE);
        } else {
            leftTopFire.setVisibility(VISIBLE);
            leftBottomFire.setVisibility(VISIBLE);
        }

        bulletAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("PlaneView", "onAnimationStart");
                bulletView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("PlaneView", "onAnimationEnd");
                bulletView.setVisibility(GONE);

                if (isRight) {
                    rightTopFire.setVisibility(INVISIBLE);
                    rightBottomFire.setVisibility(INVISIBLE);
                } else {
                    leftTopFire.setVisibility(INVISIBLE);
                    leftBottomFire.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("PlaneView", "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.d("PlaneView", "onAnimationRepeat");
            }
        });
        return bulletAnimator;
    }

    /**
     * Waits pendtime ms on rootView's message queue, then shows the view and starts its frame
     * animation. The drawable must be the AnimationDrawable set in initAnimators, or the cast
     * throws.
     */
    private void playFrameAnimation(final ImageView frameView, long pendtime) {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                frameView.setVisibility(VISIBLE);
                AnimationDrawable frameAnim =
                        (AnimationDrawable) frameView.getDrawable();
                frameView.setImageDrawable(frameAnim);
                frameAnim.start();
            }
        }, pendtime);
    }

    /**
     * Called from the left plane set's end listener. It hides the whole view, reports the finish,
     * then releases every animator.
     */
    private void finishAnimation() {
        setVisibility(View.INVISIBLE);
        if (animationStateListener != null) {
            animationStateListener.onAnimationFinish();
        }
        cancelAnimators();
    }

    /**
     * Listeners are removed before each cancel, because cancelling a running animator calls
     * onAnimationEnd, which for leftPlaneAnimatorSet would re-enter finishAnimation. Nulling the
     * fields drops the animators, so after this the view holds none.
     */
    private void cancelAnimators() {
        if (planeTranslateXAnimator != null) {
            planeTranslateXAnimator.removeAllUpdateListeners();
            planeTranslateXAnimator.removeAllListeners();
            planeTranslateXAnimator.cancel();
            planeTranslateXAnimator = null;
        }
        if (planeTranslateYAnimator != null) {
            planeTranslateYAnimator.removeAllUpdateListeners();
            planeTranslateYAnimator.removeAllListeners();
            planeTranslateYAnimator.cancel();
            planeTranslateYAnimator = null;
        }
        if (planeRotationAnimator != null) {
            planeRotationAnimator.removeAllUpdateListeners();
            planeRotationAnimator.removeAllListeners();
            planeRotationAnimator.cancel();
            planeRotationAnimator = null;
        }
        if (leftPlaneTranslateXAnimator != null) {
            leftPlaneTranslateXAnimator.removeAllUpdateListeners();
            leftPlaneTranslateXAnimator.removeAllListeners();
            leftPlaneTranslateXAnimator.cancel();
            leftPlaneTranslateXAnimator = null;
        }
        if (leftPlaneTranslateYAnimator != null) {
            leftPlaneTranslateYAnimator.removeAllUpdateListeners();
            leftPlaneTranslateYAnimator.removeAllListeners();
            leftPlaneTranslateYAnimator.cancel();
            leftPlaneTranslateYAnimator = null;
        }
        if (leftPlaneRotationAnimator != null) {
            leftPlaneRotationAnimator.removeAllUpdateListeners();
            leftPlaneRotationAnimator.removeAllListeners();
            leftPlaneRotationAnimator.cancel();
            leftPlaneRotationAnimator = null;
        }
        if (planeAnimatorSet != null) {
            planeAnimatorSet.removeAllListeners();
            planeAnimatorSet.cancel();
            planeAnimatorSet = null;
        }
        if (leftPlaneAnimatorSet != null) {
            leftPlaneAnimatorSet.removeAllListeners();
            leftPlaneAnimatorSet.cancel();
            leftPlaneAnimatorSet = null;
        }
    }

    /**
     * Timeline from this call: the right plane moves for 7000 ms, its push fire starts at once,
     * the right fires start at 1000 ms, and the right bullets fly at 2000–3000 and 2600–3600 ms.
     * At 7000 ms the left plane starts for 6000 ms, the right fires replay at 11000 ms, and
     * finishAnimation runs at 13000 ms.
     */
    public void startAnimation() {
        planeAnimatorSet = new AnimatorSet();
        leftPlaneAnimatorSet = new AnimatorSet();

        planeAnimatorSet.playTogether(planeTranslateXAnimator, planeTranslateYAnimator, planeRotationAnimator);
        leftPlaneAnimatorSet.playTogether(leftPlaneTranslateXAnimator, leftPlaneTranslateYAnimator, leftPlaneRotationAnimator);

        // Its listener is attached after start. Only its onAnimationEnd does any work, and that
        // arrives 7000 ms later.
        planeAnimatorSet.start();

        playFrameAnimation(pushFire, 0);
        playFrameAnimation(rightTopFire, PLANE_FIRE_DURATION); //子弹发射前一点
        playFrameAnimation(rightBottomFire, PLANE_FIRE_DURATION);

        // Each start() returns at once, but the animator waits its start delay, so both pairs of
        // right bullets fire at 2000 and 2600 ms.
        createBulletAnimator(rightTopBulletFirst, 2000, true).start();
        createBulletAnimator(rightTopBulletSecond, 2600, true).start();
        createBulletAnimator(rightBottomBulletFirst, 2000, true).start();
        createBulletAnimator(rightBottomBulletSecond, 2600, true).start();

        leftPlaneAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only this set's end closes the sequence, 6000 ms after the right plane's set
                // ended.
                finishAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        planeAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                leftPlaneAnimatorSet.start(); //左面的出现
                leftPlaneBody.setVisibility(VISIBLE);

                // Right fire frames replay 4000 ms later, 11000 ms after startAnimation, while the
                // left plane is in flight.
                playFrameAnimation(rightTopFire, 4000);
                playFrameAnimation(rightBottomFire, 4000);

                playFrameAnimation(leftPushFire, 0);//第二个飞机的推进力效果
                // Left bullet delays begin now, so they fly at 9000 and 9600 ms after
                // startAnimation. isRight false makes them toggle the left fire views.
                createBulletAnimator(leftTopBulletFirst, 2000, false).start();
                createBulletAnimator(leftTopBulletSecond, 2600, false).start();
                createBulletAnimator(leftBottomBulletFirst, 2000, false).start();
                createBulletAnimator(leftBottomBulletSecond, 2600, false).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Maps time so that position follows sin(π·t)/2 for the first half and then t itself; the two
     * pieces meet at t = 0.5, where both give 0.5. For example, t = 0.25 gives sin(π/4)/2 ≈ 0.354,
     * ahead of linear. The sine part starts at slope π/2 and flattens to zero at the midpoint, so
     * the plane dashes in, slows almost to a stop near halfway, then moves at constant speed.
     */
    public class PlaneInterpolator implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            float result;
            if (input <= 0.5) {
                result = (float) Math.sin(Math.PI * input) / 2;
            } else {     //后半段保持线性
                result = input;
            }
            return result;
        }
    }
}
