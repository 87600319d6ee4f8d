/*
 * Extends the base operation bar so the like button shows a gift icon, and moves the whole bar
 * vertically with translate animations. onLayoutReady slides it down by its own height over 200
 * ms. onOperHidden slides it from that offset back to its resting place over 200 ms, and
 * onOperShown jumps there at once. The touch overrides only defer to the superclass.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.base.ui.AudioRoomBaseOperView;

public class AudioRoomOperView extends AudioRoomBaseOperView {

    public AudioRoomOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The null check keeps initViews from throwing when the base class leaves likeBtn unset.
        if (likeBtn != null) {
            likeBtn.setImageResource(R.drawable.audio_bar_gift);
        }
    }

    @Override
    public void onLayoutReady() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, getHeight());
        translateAnimation.setDuration(200);
        // Fill-after keeps the view drawn at the end offset once the animation ends; without it
        // the view would snap back to its layout position.
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);
    }

    @Override
    public void onOperHidden() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, getHeight(), 0);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);
    }

    @Override
    public void onOperShown() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, getHeight(), 0);
        // A zero duration applies the end position at once, with no visible motion.
        translateAnimation.setDuration(0);
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
}
