/*
 * Shows a 3-2-1 countdown in which each number shrinks toward its centre for one second, then
 * hides the whole view.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;

/**
 * 直播间倒计时界面
 */
public class RoomCountDownView extends CustomBaseViewRelative {

    private TextView countText;

    private ScaleAnimation scaleAnimation;

    private int countdown = 3;

    public RoomCountDownView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_countdown;
    }

    @Override
    protected void initViews() {
        countText = (TextView) findViewById(R.id.txt_countdown);
        // Shows the starting value 3 before any animation runs.
        setCount(countdown);
    }

    private void setCount(int count) {
        countText.setText(String.valueOf(count));
    }

    public void startCountDown() {
        // Each call starts again from 3 with a fresh animation, shrinking to 16% about the centre.
        // Every end decrements the number and replays until it reaches 0, so three seconds pass:
        // 3, 2, 1, then 0 is set and the view becomes GONE. Nothing here makes the view visible
        // again, so the caller must do that before a second start.
        countdown = 3;
        setCount(countdown);
        scaleAnimation = new ScaleAnimation(1.0f, 0.16f, 1.0f, 0.16f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                countdown--;
                setCount(countdown);
                if (countdown > 0) {
                    playAnimation(scaleAnimation);
                } else {
                    setVisibility(View.GONE);
                }
            }
        });

        playAnimation(scaleAnimation);
    }

    private void playAnimation(Animation animation) {
        countText.startAnimation(animation);
    }
}
