/*
 * Shows a pop-up hint with the sender's avatar, nickname and message, growing it in and fading it
 * out on a fixed timeline, and opens the sender's user page when the avatar is tapped. initViews
 * finds the child views, registers the click listener and builds one AnimatorSet that is reused
 * for every hint. showHint stores the model, fills the views and starts that set, and onClick
 * reads the stored model to track the tap and open the page.
 */
package com.cyvozo.gift.fullscreen.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.R;
import com.cyvozo.gift.spine.model.SpineHintModel;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.page.PageManagerService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserProfile;

public class SpineGiftHintView extends CustomBaseViewRelative implements View.OnClickListener {

    private RelativeLayout hintContainer;
    private RelativeLayout headContainer;
    private ImageView backgroundImage;
    private ImageView headStrokeImage;
    private SimpleDraweeView headImage;
    private TextView senderNameText;
    private TextView messageText;

    private AnimatorSet showAnimatorSet;
    private ObjectAnimator senderNameFadeAnimator;
    private ObjectAnimator messageFadeAnimator;
    private ObjectAnimator hideAnimator;

    private SpineHintModel hintModel;

    public SpineGiftHintView(Context context) {
        super(context);
    }

    public SpineGiftHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_spine_hint;
    }

    @Override
    protected void initViews() {
        hintContainer = (RelativeLayout) findViewById(R.id.container_spine_hint);
        headContainer = (RelativeLayout) findViewById(R.id.head_container_spine_hint);
        backgroundImage = (ImageView) findViewById(R.id.img_spine_hint_bg);
        headStrokeImage = (ImageView) findViewById(R.id.img_spine_hint_head_storke);
        headImage = (SimpleDraweeView) findViewById(R.id.img_spine_hint_head);
        headImage.setOnClickListener(this);
        senderNameText = (TextView) findViewById(R.id.tv_spine_hint_sender_name);
        messageText = (TextView) findViewById(R.id.tv_spine_hint_sender_message);

        initAnimators();
    }

    /**
     * All animators start together inside showAnimatorSet, and their order comes from start
     * delays. Timeline: background and head scale 0 → 1 over 0–600 ms, the name fades in at
     * 600–700 ms, the message appears at 650 ms within 1 ms, and the whole container fades out at
     * 5250–5500 ms, which is when the set ends.
     */
    private void initAnimators() {
        // 显示角色头像及名称动画
        showAnimatorSet = new AnimatorSet();
        ObjectAnimator startBg = ObjectAnimator.ofFloat(backgroundImage, View.SCALE_X, 0, 1);
        startBg.setDuration(600);
        ObjectAnimator startHeadImageX = ObjectAnimator.ofFloat(headContainer, View.SCALE_X, 0, 1);
        startHeadImageX.setDuration(600);
        ObjectAnimator startHeadImageY = ObjectAnimator.ofFloat(headContainer, View.SCALE_Y, 0, 1);
        startHeadImageY.setDuration(600);
        senderNameFadeAnimator = ObjectAnimator.ofFloat(senderNameText, View.ALPHA, 0, 1);
        senderNameFadeAnimator.setDuration(100);
        senderNameFadeAnimator.setStartDelay(600);
        messageFadeAnimator = ObjectAnimator.ofFloat(messageText, View.ALPHA, 0, 1);
        messageFadeAnimator.setDuration(1);
        messageFadeAnimator.setStartDelay(650);
        // Leaves hintContainer at alpha 0, so onAnimationStart and showHint both set it back to 1
        // for the next hint.
        hideAnimator = ObjectAnimator.ofFloat(hintContainer, View.ALPHA, 1, 0);
        hideAnimator.setDuration(250);
        hideAnimator.setStartDelay(5250);


        showAnimatorSet.play(startBg).with(startHeadImageX).with(startHeadImageY).
                with(senderNameFadeAnimator).with(messageFadeAnimator).with(hideAnimator);
        showAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                backgroundImage.setVisibility(VISIBLE);
                headImage.setVisibility(VISIBLE);
                headStrokeImage.setVisibility(VISIBLE);
                hintContainer.setAlpha(1);
            }


            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting the text alphas to 0 lets the next run fade them in again from hidden.
                senderNameText.setAlpha(0);
                messageText.setAlpha(0);
                backgroundImage.setVisibility(INVISIBLE);
                headImage.setVisibility(INVISIBLE);
                headStrokeImage.setVisibility(INVISIBLE);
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
     * A null model or a null sender returns with nothing changed, and the previous hintModel stays
     * in use for clicks.
     */
    public void showHint(SpineHintModel spineHintModel) {
        if (spineHintModel == null || spineHintModel.senderUser == null) {
            return;
        }

        hintModel = spineHintModel;
        // Without a portrait URL no load runs, so headImage keeps the picture it already had.
        if (!StringUtils.isEmpty((CharSequence) spineHintModel.senderUser.getPortrait())) {
            PortraitLoader.loadPicWithSize(spineHintModel.senderUser.getPortrait(), headImage, 0, 38, 38);
        }
        senderNameText.setText(spineHintModel.senderUser.nick);
        messageText.setText(spineHintModel.hintContent);
        hintContainer.setAlpha(1);

        showAnimatorSet.start();
    }

    /**
     * Tracks the profile visit with the sender id and the entry "gift" before opening the page. If
     * ServiceCenter yields no PageManagerService, only the tracking event is sent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_spine_hint_head) { //进入头像的个人页;
            //个人页面跳转
            if (hintModel == null || hintModel.senderUser == null) {
                return;
            }

            TrackUserProfile trackUserProfile = new TrackUserProfile();
            trackUserProfile.obj_uid = String.valueOf(hintModel.senderUser.id);
            trackUserProfile.enter = "gift";
            Trackers.getTracker().trackEvent(trackUserProfile);

            final PageManagerService iinkePageManager = ServiceCenter.resolve(PageManagerService.class);
            if (iinkePageManager != null && hintModel.senderUser != null) {
                iinkePageManager.openUserPage(hintModel.senderUser);
            }
        }
    }
}
