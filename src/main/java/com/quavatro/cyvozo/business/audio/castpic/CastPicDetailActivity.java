/*
 * Shows one picture full screen in one of three modes chosen by the integer extra CAST_PIC_FROM,
 * and lets the user leave, open the operations dialog, cast the picture or cancel casting.
 * initViews reads the intent, picks the entry transition and the visible buttons, then loadPic
 * fetches the image through ImageLoader. When the final image arrives, the listener resizes
 * picView to the screen width, plays the enter animation and sends a tracking record in modes 0
 * and 1. The activity is subscribed to EventBus from initViews until onDestroy, so a StringPair
 * event reloads the picture and an EmptyHolder event closes it. castFrom is read by every step and
 * also picks the exit transition and whether postCastEvent posts anything.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.castpic.model.EmptyHolder;
import com.quavatro.cyvozo.business.audio.castpic.model.EmptyModel;
import com.quavatro.cyvozo.business.audio.castpic.model.StringPair;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.TypeMarker;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioPicBig;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioPicBigCancel;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioPicScreen;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioPicUserBig;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@TypeMarker
public class CastPicDetailActivity extends CyvoZoBaseActivity implements View.OnClickListener{
        private String picUrl;
        private RelativeLayout detailContainer;
        private ImageView backButton;
        private ImageView moreButton;
        private ImageView closeButton;
        private TextView castButton;
        private TextView cancelCastButton;
        private SimpleDraweeView picView;
        private AnimatorSet animatorSet;
        private int screenWidth;
        /**
         * Distance the picture slides down during the enter animation, half the gap between screen
         * height and width; on a 1080 x 1920 screen it is (1920 - 1080) / 2 = 420 pixels.
         */
        private int translationOffset = 0;

    /**
     * Mode from the CAST_PIC_FROM extra, 0 when the extra is absent: 0 shows close and cancel
     * cast, 1 shows more and close, 2 shows back and cast and treats the URI as a local file path.
     */
    private int castFrom;

    private void  initViews(){
        // Registering before the layout is set lets StringPair and EmptyHolder events reach the
        // activity as soon as it exists; onDestroy undoes this.
        registerEventBus();
        setContentView(R.layout.activity_cast_pic_detail);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Computed here, before any load starts, because startEnterAnimation reads it later from
        // the image listener.
        translationOffset = (screenHeight - screenWidth) / 2;

        Intent intent = this.getIntent();
        String url = intent.getStringExtra("CAST_PIC_URI");
        castFrom = intent.getIntExtra("CAST_PIC_FROM", 0);
        if(castFrom == 2) {
            // Mode 2 slides in from the right and other modes fade in; finish makes the same
            // choice so that entry and exit match.
            this.overridePendingTransition(R.anim.slide_right_in,R.anim.empyt_anim);
        } else {
            this.overridePendingTransition(R.anim.anim_alpha,R.anim.empyt_anim);
        }


        detailContainer = (RelativeLayout) findViewById(R.id.detail_container);
        detailContainer.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        moreButton = (ImageView) findViewById(R.id.more);
        moreButton.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        castButton = (TextView) findViewById(R.id.cast);
        castButton.setOnClickListener(this);

        cancelCastButton = (TextView) findViewById(R.id.cancel_cast);
        cancelCastButton.setOnClickListener(this);

        // Only the buttons for the current mode are made visible; a castFrom outside 0 to 2 leaves
        // every button as the layout defines it.
        switch (castFrom) {
            case 0:
                closeButton.setVisibility(View.VISIBLE);
                cancelCastButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                moreButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                backButton.setVisibility(View.VISIBLE);
                castButton.setVisibility(View.VISIBLE);
                break;
        }

        picView = (SimpleDraweeView) findViewById(R.id.pic_card_viewer);
        String uri = url;
        // a local file path is passed in this mode
        if(castFrom == 2) {
            uri = "file://" + url;
            picUrl = url;
        }
        // In modes 0 and 1 a missing extra gives null, which skips loading, so no animation or
        // tracking runs.
        if (!TextUtils.isEmpty(uri)) {
            loadPic(uri);
        }
    }


        /**
         * The load runs asynchronously and its result is handled in the listener, so resizing,
         * animation and tracking happen after the image arrives, and again on every reload.
         */
        public void loadPic(String uri) {
            ImageLoader.load(picView, uri, ImageRequest.CacheChoice.DEFAULT, new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    adjustImageLayout(id, (ImageInfo) imageInfo, animatable);
                }

                // Keeps the picture's aspect ratio at full screen width; for example, a 2160 x
                // 3000 image on a 1080 pixel wide screen gives a scale of 2.0 and a height of 3000
                // / 2.0 = 1500.
                public void adjustImageLayout(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    int height = imageInfo.getHeight();
                    int width = imageInfo.getWidth();
                    float scale = (float) width / screenWidth;
                    ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
                    layoutParams.width = screenWidth;
                    layoutParams.height = (int) (height / scale);
                    picView.setLayoutParams(layoutParams);
                    // The animation starts only after the new size is applied, so the picture
                    // moves in at its final dimensions.
                    startEnterAnimation();
                    // Tracking depends on the mode: mode 0 records the live id, mode 1 also
                    // records the creator id, and mode 2 sends nothing.
                    if(castFrom == 0) {
                        TrackRadioPicBig trackRadioPicBig = new TrackRadioPicBig();
                        trackRadioPicBig.live_id = CastPicManager.getInstance().getLiveId();
                        Trackers.sendTrackData(trackRadioPicBig);

                    } else if(castFrom== 1) {
                        TrackRadioPicUserBig trackRadioPicUserBig = new TrackRadioPicUserBig();
                        trackRadioPicUserBig.live_id = CastPicManager.getInstance().getLiveId();
                        trackRadioPicUserBig.live_uid = CastPicManager.getInstance().getCreatorId();
                        Trackers.sendTrackData(trackRadioPicUserBig);
                    }
                }

            });
        }

        public void onEventMainThread(StringPair event) {
            CastPicManager.getInstance().setImageUrl(event.second);
            loadPic(event.second);
        }

        /**
         * Any EmptyHolder event closes the screen, whatever the holder contains.
         */
        public void onEventMainThread(EmptyHolder holder) {
            finish();
        }


    /**
     * Join point description, built once in the static initializer and reused by every onClick.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

        /**
         * Holds the click behaviour for each view; onClick does not run this switch itself but
         * passes the activity, the view and the join point to the closure it hands to
         * VisitorAspect.aroundOnClick.
         */
        static final void handleClick(CastPicDetailActivity activity, View view, JoinPoint joinPoint) {
            switch (view.getId()) {
                case R.id.detail_container:
                case R.id.back:
                case R.id.close:
                case R.id.pic_card_viewer:
                    activity.finish();
                    break;
                case R.id.more:
                    CastPicOperDialog operDialog = new CastPicOperDialog(activity);
                    operDialog.show();
                    break;
                case R.id.cast:
                    // picUrl is set only in mode 2, and the cast button is shown only in that
                    // mode.
                    CastPicManager.getInstance().castPic(activity.picUrl, "image", "audiolive");
                    activity.finish();
                    // Runs after finish; the EmptyModel event is posted only when castFrom is 2.
                    activity.postCastEvent();

                    TrackRadioPicScreen trackRadioPicScreen = new TrackRadioPicScreen();
                    trackRadioPicScreen.live_id = CastPicManager.getInstance().getLiveId();
                    trackRadioPicScreen.pos = "2";
                    Trackers.sendTrackData(trackRadioPicScreen);
                    break;
                case R.id.cancel_cast:
                    // Cancels through CastPicManager and then closes; the postCastEvent call that
                    // follows posts nothing unless castFrom is 2.
                    CastPicManager.getInstance().cancelPrint();
                    activity.finish();
                    activity.postCastEvent();

                    TrackRadioPicBigCancel trackRadioPicBigCancel = new TrackRadioPicBigCancel();
                    trackRadioPicBigCancel.live_id = CastPicManager.getInstance().getLiveId();
                    Trackers.sendTrackData(trackRadioPicBigCancel);
                    break;
                default:
                    break;
            }
        }

        private static void initStaticParts() {
            Factory factory = new Factory("CastPicDetailActivity.java", CastPicDetailActivity.class);
            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.castpic.CastPicDetailActivity", "android.view.View", "v", "", "void"), 195);
        }

        static {
            initStaticParts();
        }

        @Override
        public void onClick(View view) {
            // The join point comes from the shared static part, with this activity as both this
            // and target and the clicked view as the argument.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            VisitorAspect.aspectOf().aroundOnClick(new CastPicDetailActivityClickClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Lets other EventBus subscribers know that casting happened from mode 2; no other mode posts.
     */
    private void postCastEvent() {
        if(castFrom==2) {
            EventBus.getDefault().post(new EmptyModel());
        }
    }

        /**
         * Fades picView in over 500 ms while sliding it from -translationOffset down to its place
         * over 600 ms, so the slide ends 100 ms after the fade.
         */
        private void startEnterAnimation() {
            ObjectAnimator picEnterAnimatorAlpha = ObjectAnimator.ofFloat(picView, View.ALPHA, new float[]{0, 1});
            picEnterAnimatorAlpha.setDuration(500);

            ObjectAnimator picEnterAnimatorY = ObjectAnimator.ofFloat(picView, View.TRANSLATION_Y, new float[]{-translationOffset, 0});
            picEnterAnimatorY.setDuration(600);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(picEnterAnimatorAlpha, picEnterAnimatorY);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Making picView visible only when the set starts means it first appears with
                    // the animated alpha and offset already applied.
                    picView.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.start();
    }

        @Override
        public void finish() {
            // overridePendingTransition must follow finish to replace the exit transition; mode 2
            // slides out to the right, and other modes use empyt_anim on both sides.
            super.finish();
            if(castFrom == 2) {
                overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
            } else {
                overridePendingTransition(R.anim.empyt_anim, R.anim.empyt_anim);
            }
    }

        private void registerEventBus() {
            EventBus.getDefault().register(this);
        }

        private void unregisterEventBus() {
            EventBus.getDefault().unregister(this);
        }


        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);


            initViews();
        }


        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Ends the subscription started in initViews, so events no longer reach a destroyed
            // activity.
            unregisterEventBus();
        }

}
