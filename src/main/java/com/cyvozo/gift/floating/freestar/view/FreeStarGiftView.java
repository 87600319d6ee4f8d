/*
 * Empty RelativeLayout host that inflates a free gift panel on each show call and slides it up
 * from the bottom. It slides the panel back out when dismissed. show stores the gift id and count,
 * rebuilds the child view and both animations, then starts the enter animation. hide plays the
 * exit animation, and the end of that animation removes every child. A tap on the claim button
 * reports the stored id and count to the listener and then hides; the exit button or the panel
 * root only hides.
 */
package com.cyvozo.gift.floating.freestar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.cyvozo.gift.R;

public class FreeStarGiftView extends RelativeLayout implements View.OnClickListener {

    /**
     * Inflated panel; it is null until the first show, so hide must not run before show.
     */
    private View contentView;
    /**
     * Root view inside the panel; it becomes visible when the enter animation starts and also
     * works as a tap-to-dismiss area.
     */
    private ViewGroup container;
    private Animation showAnim;
    private Animation hideAnim;

    private int giftId;
    private int giftCount;
    /**
     * Public, so it can be set directly as well as through setOnSendFreeGiftListener; when it is
     * null, a claim tap only hides the panel.
     */
    public OnSendFreeGiftListener listener;

    public FreeStarGiftView(Context context) {
        this(context, null);
    }

    /**
     * Builds nothing; the children are inflated by show.
     */
    public FreeStarGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reloaded on every show, so each display gets its own Animation instances and listeners.
     */
    private void initAnimations() {
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                container.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ends the exit by dropping the inflated panel; the next show inflates a new one.
                removeAllViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    protected void addContentView() {
        // Clears any panel left from an earlier show, for example when show runs again before the
        // exit animation has finished.
        removeAllViews();
        // Inflated without a parent, so the layout root's own params are not applied; the
        // MATCH_PARENT params below size it instead.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_freestargift, null);
        container = (ViewGroup) contentView.findViewById(R.id.freegift_root);
        contentView.findViewById(R.id.freegift_exit).setOnClickListener(this);
        contentView.findViewById(R.id.freegift_btn).setOnClickListener(this);
        container.setOnClickListener(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);
    }

    /**
     * Order matters: the panel must be inflated before the animations are built, because the enter
     * listener touches container and the animation runs on contentView.
     */
    public void show(int giftId, int giftCount) {
        this.giftId = giftId;
        this.giftCount = giftCount;
        addContentView();
        initAnimations();
        contentView.startAnimation(showAnim);
    }

    public void hide() {
        // Detaching the claim button's listener first stops a second tap during the exit animation
        // from sending the gift again.
        contentView.findViewById(R.id.freegift_btn).setOnClickListener(null);
        contentView.startAnimation(hideAnim);
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.freegift_btn) {
            // Notifies before hiding, so the listener gets the id and count stored by the last
            // show.
            notifySendFreeGift();
            hide();
        } else if (viewid == R.id.freegift_exit || viewid == R.id.freegift_root) {
            hide();
        }
    }

    private void notifySendFreeGift() {
        if (listener != null) {
            listener.sendFreeGift(giftId, giftCount);
        }
    }

    public void setOnSendFreeGiftListener(OnSendFreeGiftListener listener) {
        this.listener = listener;
    }

    public interface OnSendFreeGiftListener {
        /**
         * 点击领取按钮后调用
         *
         * @param id    礼物id
         * @param count 礼物数量
         */
        void sendFreeGift(int id, int count);
    }
}
