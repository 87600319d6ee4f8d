/*
 * Linear view that shows a special number in two text views and plays a light sweep followed by
 * two star pulses. Tapping anywhere opens a web page for the number, with the publisher id added
 * to its query. setBeautifulNum decides visibility and, when asked, starts playSweepAnimation,
 * whose end listener starts playStarAnimation. The publisher id is read only when the page opens,
 * so setPublisherId should run before a tap; if it never runs, the id is 0.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

public class BeautifulNumberView extends CustomBaseViewLinear {

    private TextView numberText;
    private TextView numberCopyText;
    private ImageView sweepLight;
    private ImageView star1;
    private ImageView star2;
    /**
     * Each play call builds a new set and stores it here, replacing the previous one.
     */
    private AnimatorSet sweepAnimSet;
    private AnimatorSet starAnimSet;

    private int publisherId;

    public BeautifulNumberView(Context context) {
        super(context);
    }

    public BeautifulNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.beautiful_view;
    }

    @Override
    protected void initViews() {
        this.numberText = (TextView) findViewById(R.id.tv_good_number);
        this.numberCopyText = (TextView) findViewById(R.id.tv_good_number_copy);
        this.sweepLight = (ImageView) findViewById(R.id.iv_sweep_light);
        this.star1 = (ImageView) findViewById(R.id.iv_star1);
        this.star2 = (ImageView) findViewById(R.id.iv_star2);
        // The click target is the whole view, not just the number text.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openGoodNumberPage();
            }
        });
    }

    /**
     * 设置靓号
     *
     * @param num
     */
    public void setBeautifulNum(String num, boolean isPlayAnim) {
        // Hidden for null or empty text and for the literal strings "0" and "null"; for example,
        // "8888" shows and "0" hides.
        if (!TextUtils.isEmpty(num) && !"0".equals(num) && !"null".equals(num)) {
            setVisibility(VISIBLE);
            numberText.setText(num);
            numberCopyText.setText(num);
            if (isPlayAnim) {
                playSweepAnimation();
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 设置发布者Id
     *
     * @param pid
     */
    public void setPublisherId(int pid) {
        this.publisherId = pid;
    }

    /**
     * 打开靓号页面
     */
    public void openGoodNumberPage() {
        // With no URL under this key, nothing opens.
        String url = ServiceInfoManager.getInstance().getServiceUrl("GOOD_NUMBER_NEW");
        if (!TextUtils.isEmpty(url)) {
            // The separator depends on how the URL ends. With publisher 12, page becomes
            // page?publisher=12, and page?a=1 becomes page?a=1&publisher=12. Both page? and
            // page?a=1& get publisher=12 appended directly.
            if (url.contains("?")) {
                if (!url.endsWith("&") && !url.endsWith("?")) {
                    url += "&publisher=" + publisherId;
                } else {
                    url += "publisher=" + publisherId;
                }
            } else {
                url += "?publisher=" + publisherId;
            }
            WebKitParam webKitParam = new WebKitParam(url, true);
            InKeWebActivity.openLink(getContext(), webKitParam);
        }
    }

    public void playSweepAnimation() {
        // Two identical 500 ms slides from 0 to 300 px on the same view. The second waits 500 ms,
        // so the light sweeps twice and the set lasts about 1000 ms.
        ObjectAnimator sweepAnim = ObjectAnimator.ofFloat(sweepLight, View.TRANSLATION_X,
                0.0f, 300.0f).setDuration(500);
        ObjectAnimator sweepSecondAnim = ObjectAnimator.ofFloat(sweepLight, View.TRANSLATION_X,
                0.0f, 300.0f).setDuration(500);
        sweepSecondAnim.setStartDelay(500);
        sweepAnimSet = new AnimatorSet();
        sweepAnimSet.play(sweepAnim).with(sweepSecondAnim);
        // The light is visible only while the set runs, and the star pulse starts from this end
        // callback.
        sweepAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sweepLight.setVisibility(GONE);
                playStarAnimation();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                sweepLight.setVisibility(VISIBLE);
            }
        });
        sweepAnimSet.start();
    }

    public void playStarAnimation() {
        // Each star scales on both axes from 0 to 2 and back to 0 over 400 ms. The pair for star2
        // waits 400 ms, so the stars pulse one after the other over about 800 ms and end at scale
        // 0.
        ObjectAnimator starAnim1 = ObjectAnimator.ofFloat(star1, View.SCALE_X, 0, 2, 0).setDuration(400);
        ObjectAnimator starAnim2 = ObjectAnimator.ofFloat(star1, View.SCALE_Y, 0, 2, 0).setDuration(400);
        ObjectAnimator starAnim3 = ObjectAnimator.ofFloat(star2, View.SCALE_X, 0, 2, 0).setDuration(400);
        ObjectAnimator starAnim4 = ObjectAnimator.ofFloat(star2, View.SCALE_Y, 0, 2, 0).setDuration(400);
        starAnim3.setStartDelay(400);
        starAnim4.setStartDelay(400);
        starAnimSet = new AnimatorSet();
        starAnimSet.play(starAnim1).with(starAnim2).with(starAnim3).with(starAnim4);
        // star2 is made visible from the start of its own delayed animator, while star1 is shown
        // at the start of the set, so each star appears with its own pulse.
        starAnim3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                star2.setVisibility(VISIBLE);
            }
        });
        starAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
                star1.setVisibility(VISIBLE);
            }
        });
        starAnimSet.start();
    }
}
