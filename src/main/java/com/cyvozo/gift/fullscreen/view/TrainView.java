/*
 * Plays the train gift as one view: the constructor puts a text car with the sender's nick on the
 * left edge, vertically centred. play slides the car across the whole screen and reports start and
 * finish to the AnimationCallback.
 */
package com.cyvozo.gift.fullscreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvozo.gift.animation.callback.AnimationCallback;

/**
 * The train gift: a car carrying the sender's name crosses the screen from right to left; the
 * end of the crossing reports completion.
 */
public class TrainView extends FrameLayout {
    /**
     * Milliseconds for one full crossing.
     */
    private static final int MOVE_DURATION = 5000;

    private final AnimationCallback callback;
    private final TextView carView;

    public TrainView(Context context, AnimationCallback callback, String senderNick) {
        super(context);
        this.callback = callback;
        carView = new TextView(context);
        carView.setText(senderNick);
        carView.setTextColor(Color.WHITE);
        // The #AARRGGBB form gives the car a partly transparent background.
        carView.setBackgroundColor(Color.parseColor("#CC3F51B5"));
        carView.setGravity(Gravity.CENTER);
        // The car wraps its text, so a longer nick makes a wider car.
        addView(carView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void play() {
        // Uses the display width rather than this view's width to size the crossing.
        int width = getResources().getDisplayMetrics().widthPixels;
        // The car starts one screen width to the right and ends one screen width to the left of
        // its resting spot on the left edge. On a 1080 px display it runs from 1080 to -1080, so
        // any car up to 1080 px wide begins and ends fully out of sight.
        ObjectAnimator move = ObjectAnimator.ofFloat(carView, "translationX", width, -width);
        // On that 1080 px display the car covers 2160 px in 5 s, about 432 px a second.
        move.setDuration(MOVE_DURATION);
        // onAnimationEnd also fires after a cancel, so the finish report comes whether the
        // crossing completes or is cancelled.
        move.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAnimationFinish();
                }
            }
        });
        move.start();
    }
}
