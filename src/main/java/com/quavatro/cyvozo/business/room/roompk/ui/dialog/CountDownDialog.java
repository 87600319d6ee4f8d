/*
 * Shows a full-screen overlay that, once constructed, displays itself and shrinks a start image
 * from three times its size to normal over 800 ms. It then runs a four-second timer that flashes
 * three, two and one number images before closing itself. The timer is a field initialised before
 * the constructor body runs, so it already exists when the intro animation ends and starts it.
 * showSafely and dismissSafely wrap show and dismiss so they act only while the hosting activity
 * is alive, and dismiss also stops the timer and clears view animations.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.room.roompk.entity.PKStartEntity;

/**
 * from com.quavatro.cyvozo.business.room.roompk.ui.dialog
 */
public class CountDownDialog extends CommonDialog{
    private final String className=  CountDownDialog.class.getName();

    private Context context;

    private ImageView startPkImage;
    private ImageView countDownImage;
    /**
     * Sets the window to match the parent both ways, centred, so the overlay covers the screen,
     * then inflates the layout, shows the dialog and starts the intro; callers need no further
     * step after construction.
     */
    public CountDownDialog(Context context) {
        super(context, R.style.pk_count_down_dialog);
        this.context=context;

        Window dialogWindow =this.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(params);
        this.setContentView(R.layout.layout_countdown_dialog);
        initViews();
        startIntro();
    }
    private void startIntro(){
        playStartAnimation(startPkImage, countDownImage);
    }

    private void initViews(){
        // Outside taps are ignored, so a stray touch does not cut the countdown short.
        setCanceledOnTouchOutside(false);
        // The dialog is shown before the two image views are looked up; both lookups finish before
        // startIntro, which needs them.
        showSafely();
        startPkImage=(ImageView) findViewById(R.id.iv_start_pk);
        countDownImage=(ImageView) findViewById(R.id.iv_count_down);
    }


    /**
     * 点击开始匹配
     */
    private void playStartAnimation(final ImageView startPkView, final ImageView countDownView){
        // Only the start image is visible during the intro; the number image stays hidden until
        // the first tick.
        startPkView.setVisibility(View.VISIBLE);
        countDownView.setVisibility(View.GONE);
        // Scaling runs from 3.0 to 1.0 on both axes, so the image starts at triple size and
        // settles at normal size after 800 ms.
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.SCALE_X, 3.0f, 1.0f);
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat(View.SCALE_Y, 3.0f, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(startPkView, x, y).setDuration(800);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With no timer both images are hidden and nothing more happens; otherwise the
                // countdown starts only after the intro has finished.
                if(countDownTimer==null){
                    startPkView.setVisibility(View.GONE);
                    countDownView.setVisibility(View.GONE);
                }else{
                    countDownTimer.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }
    /**
     * 匹配中显示动画
     * @param countDownView
     * @param resId
     */
    private void showCountNumber(final ImageView startPkView, final ImageView countDownView, int resId) {
        // Each number replaces the start image and pops from 0.8x to 2.5x and back to 1x in 400
        // ms.
        startPkView.setVisibility(View.GONE);
        countDownView.setVisibility(View.VISIBLE);
        countDownView.setImageResource(resId);
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{0.8f, 2.5f, 1.0f});
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{0.8f, 2.5f, 1.0f});
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(countDownView, x, y);
        objectAnimator.setDuration(400);
        objectAnimator.start();
    }
    /**
     * 倒计时
     */
    private CountDownTimer countDownTimer=new CountDownTimer(4*1000, 1*1000) {
        @Override
        public void onTick(long l) {
            // Integer division gives whole seconds left, e.g. 2999 ms gives 2 and shows the two
            // image; a value outside 1 to 3 changes nothing on screen.
            long tick=l/1000;
            if(tick==1){
                showCountNumber(startPkImage,countDownImage, R.drawable.pk_matching_one);
            }else if(tick==2){
                showCountNumber(startPkImage,countDownImage, R.drawable.pk_matching_two);
            }else if(tick==3){
                showCountNumber(startPkImage,countDownImage, R.drawable.pk_matching_three);
            }
        }
        @Override
        public void onFinish() {
            // Closing goes through dismissSafely, which calls dismiss and so also cancels this
            // timer.
            dismissSafely();
        }
    };

    public void checkPkStartEntity(PKStartEntity pkStartEntity){
        if(pkStartEntity==null||pkStartEntity.home==null||pkStartEntity.away==null){
            return;
        }
    }

    @Override
    public void dismiss() {
        // After the window closes, both images' view animations are cleared and the timer is
        // cancelled; the null checks let this run even if the views were never found.
        super.dismiss();
        if (startPkImage != null) {
            startPkImage.clearAnimation();
        }
        if (countDownImage != null) {
            countDownImage.clearAnimation();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    public CountDownDialog showSafely() {
        if (!this.isShowing()) {
            // Dialog's context wraps the one it was built with, so getBaseContext unwraps one
            // layer to reach the Activity; a context that is not a ContextWrapper would make the
            // cast throw.
            Context context = ((ContextWrapper) this.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    // isDestroyed exists only from API 17, so older versions check isFinishing
                    // alone. A base context that is not an Activity means nothing is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (false == ((Activity) context).isDestroyed()) {
                            this.show();
                        }
                    } else {
                        this.show();
                    }

                }
            }
        }
        return this;
    }

    public CountDownDialog dismissSafely() {
        if (this.isShowing()) {
            Context context = ((ContextWrapper) this.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (false == ((Activity) context).isDestroyed()) {
                            this.dismiss();
                        }
                    } else {
                        this.dismiss();
                    }

                }
            } else {
                this.dismiss();
            }
        }
        return this;
    }
}
