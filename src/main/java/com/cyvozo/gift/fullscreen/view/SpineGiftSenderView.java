/*
 * Animates a banner that names a gift sender and a gift count. showGift slides it in from past the
 * right edge to X = 20 while fading it in, and hideGift slides it out past the left edge and then
 * hides it. The two methods share the animator fields so each can cancel the other's running
 * motion, and the text width measured in showGift also sets how far hideGift moves the banner.
 */
package com.cyvozo.gift.fullscreen.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.util.StringUtils;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.common.widget.ScreenUtils;

public class SpineGiftSenderView extends CustomBaseViewRelative {

    private View container;
    private TextView senderText;
    private TextView numPrefixText;
    private TextView giftNumText;

    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator slideOutAnimator;
    ObjectAnimator translateAnimator;

    public SpineGiftSenderView(Context context) {
        super(context);
    }

    public SpineGiftSenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_spine_sender;
    }

    @Override
    protected void initViews() {
        container = findViewById(R.id.spine_sender_container);
        senderText = (TextView) findViewById(R.id.spine_sender);
        numPrefixText = (TextView) findViewById(R.id.spine_send_num_x);
        giftNumText = (TextView) findViewById(R.id.spine_send_num);

    }

    /**
     * An empty content or count returns with nothing changed.
     */
    public void showGift(String content, String giftNum) {
        if (StringUtils.isEmpty(content) || StringUtils.isEmpty(giftNum)) {
            return;
        }

        // Cancelling the slide-out runs its end listener, which makes the container INVISIBLE; the
        // new slide-in's start listener makes it visible again.
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
        }

        // The count views may be GONE from an earlier call with "0". They are restored first and
        // hidden again only if this call's count is "0".
        if (numPrefixText.getVisibility() == GONE) {
            numPrefixText.setVisibility(VISIBLE);
        }
        if (giftNumText.getVisibility() == GONE) {
            giftNumText.setVisibility(VISIBLE);
        }

        if (giftNum.equals("0") || com.quavatro.cyvozo.base.utils.text.StringUtils.isEmpty(giftNum)) {
            setGiftNumGone();
        }

        senderText.setText(content);
        giftNumText.setText(giftNum + " ");


        // 计算距离右侧的距离
        senderText.measure(0, 0);
        // measure(0, 0) passes an UNSPECIFIED spec, so the width is the text's natural width.
        // Start X is the screen width plus that width plus 100 passed through AndroidUnit.DP.toPx,
        // rounded by adding 0.5 and truncating. For example, 1080 + 300 + 300 = 1680 when toPx
        // gives 300, and the banner slides from there to 20 over 2000 ms.
        translateAnimator = ObjectAnimator.ofFloat(container, View.TRANSLATION_X, ScreenUtils.getScreenWidth(getContext()) + senderText.getMeasuredWidth() + (int) (AndroidUnit.DP.toPx(100) + 0.5f), 20f);
        translateAnimator.setInterpolator(new DecelerateInterpolator());
        translateAnimator.setDuration(2000);
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                container.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translateAnimator.start();

        fadeInAnimator = ObjectAnimator.ofFloat(container, View.ALPHA, 0, 1);
        fadeInAnimator.setInterpolator(new DecelerateInterpolator());
        fadeInAnimator.setDuration(2000);
        // Runs alongside the slide over the same 2000 ms, so the banner is fully opaque as it
        // settles.
        fadeInAnimator.start();
    }

    /**
     * Stops any slide-in midway. Only when the container is visible does it slide from 20 to
     * -(text width + converted 100) over 1000 ms, using the width measured in the last showGift,
     * and then make the banner INVISIBLE. The slide starts from X = 20 even if the slide-in was
     * cut short.
     */
    public void hideGift() {
        // 隐藏掉
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
        }

        if (translateAnimator != null) {
            translateAnimator.cancel();
        }


        if (container != null && container.getVisibility() == VISIBLE) {

            slideOutAnimator = ObjectAnimator.ofFloat(container, View.TRANSLATION_X, 20f, -senderText.getMeasuredWidth() - (int) (AndroidUnit.DP.toPx(100) + 0.5f));
            slideOutAnimator.setInterpolator(new DecelerateInterpolator());
            slideOutAnimator.setDuration(1000);
            slideOutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (container != null) {
                        container.setVisibility(INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            slideOutAnimator.start();
        }
    }

    /**
     * GONE makes the multiplier prefix and count take no space; showGift makes them visible again
     * on its next call.
     */
    public void setGiftNumGone() {
        numPrefixText.setVisibility(GONE);
        giftNumText.setVisibility(GONE);
    }

}
