/*
 * Shows a speak-game label, "guess" or "show", first in the center and then moves it toward where
 * the game_type label sits, shrinking as it goes. At the end it hides the center copy and shows
 * the game_type one. initView inflates the layout and sizes its root to the speak width and height
 * from LinkStateManager. Each showSpeakGameState call sets both labels and starts a fade-in
 * followed by the move.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.link.LinkContract;
import com.quavatro.cyvozo.business.room.link.LinkStateManager;
import com.quavatro.cyvozo.business.room.link.entity.LinkSpeakGameEntity;

public class LinkGameView extends FrameLayout implements LinkContract.SpeakGameStateView {
    private ImageView gameLogoView;
    private TextView centerTypeView;
    private TextView gameTypeView;
    private LinkContract.LinkMainPresenter presenter;

    public LinkGameView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LinkGameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LinkGameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.link_game_layout, this, true);
        // The root's size comes from the LinkStateManager singleton, so it must already hold the
        // speak dimensions when this view is built.
        int widthP = LinkStateManager.getInstance().getSpeakWidth();
        int heightP = LinkStateManager.getInstance().getSpeakHeight();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(widthP, heightP);
        root.setLayoutParams(layoutParams);

        gameTypeView = (TextView) root.findViewById(R.id.game_type);
        centerTypeView = (TextView) root.findViewById(R.id.center_type);
        gameLogoView = (ImageView) root.findViewById(R.id.game_logo);
    }

    @Override
    public void setPresenter(LinkContract.LinkMainPresenter linkPresenter) {
        this.presenter = linkPresenter;
    }


    @Override
    public void showSpeakGameState(LinkSpeakGameEntity speakGameEntity, boolean isWindowGuess) {
        String title;
        if (isWindowGuess) {
            title = getContext().getString(R.string.ling_guess);
        } else {
            title = getContext().getString(R.string.ling_show);
        }


        // The corner label stays hidden until the move ends, so only the moving center copy is
        // visible meanwhile.
        gameTypeView.setVisibility(View.GONE);
        centerTypeView.setVisibility(View.VISIBLE);

        gameTypeView.setText(title);
        centerTypeView.setText(title);

        startFlyAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gameTypeView != null) {
            gameTypeView.clearAnimation();
        }
        if (centerTypeView != null) {
            centerTypeView.clearAnimation();
        }

    }

    private void startFlyAnimation() {
        float game_typeTranslationX = gameTypeView.getTranslationX();
        float game_typeTranslationY = gameTypeView.getTranslationY();
        // getX/getY give the label's current position in the parent, so the move starts from
        // wherever the center label now sits.
        float translationX = centerTypeView.getX();
        float translationY = centerTypeView.getY();

        ObjectAnimator animatorA = ObjectAnimator.ofFloat(centerTypeView, View.ALPHA, 0.f, 1.f);
        animatorA.setDuration(200);
        // Fades in over 200 ms, which matches the 200 ms start delay of the move in flyTo, so the
        // move begins as the fade ends.
        animatorA.start();

        PointF start = new PointF(translationX, translationY);

        // Target is game_type's translation offset plus half its measured size, using integer
        // division, e.g. offset 0,0 and size 81x30 gives (40,15); flyTo applies it with setX/setY.
        PointF end = new PointF(game_typeTranslationX + gameTypeView.getMeasuredWidth() / 2,
                game_typeTranslationY + gameTypeView.getMeasuredHeight() / 2);
        flyTo(centerTypeView, start, end);
    }

    private void flyTo(final View view, final PointF start, final PointF end) {
        // Pivot at the top-left corner, so shrinking keeps the point set by setX/setY as the
        // label's top-left.
        view.setPivotX(0);
        view.setPivotY(0);

        LinkGameView.BezierEvaluator starEvaluator = new LinkGameView.BezierEvaluator();
        ValueAnimator mBezierAnim = ValueAnimator.ofObject(starEvaluator, start, end);
        mBezierAnim.setStartDelay(200);
        mBezierAnim.setDuration(400);
        mBezierAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mBezierAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedFraction already includes the interpolator, so scaling eases exactly
                // like the position and goes from 1 down to 0.
                float factor = animation.getAnimatedFraction();
                PointF pointF = (PointF) animation.getAnimatedValue();
                view.setX(pointF.x);
                view.setY(pointF.y);
                view.setScaleX(1 - factor);
                view.setScaleY(1 - factor);
            }
        });
        mBezierAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Swaps the labels once the shrinking copy reaches scale 0 at its target.
                centerTypeView.setVisibility(View.GONE);
                gameTypeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet mStarAnimSet = new AnimatorSet();
        mStarAnimSet.playTogether(mBezierAnim);
        mStarAnimSet.start();
    }


    public class BezierEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float time, Object startValue, Object endValue) {
            return evaluateBezier(time, (PointF) startValue, (PointF) endValue);
        }

        public PointF evaluateBezier(float t, PointF p0, PointF p2) {
            // With the control point at the midpoint, the formula reduces to (1 - t)P0 + tP2, so
            // the label travels in a straight line; e.g. P0=(0,0), P2=(100,40), t=0.5 gives
            // (50,20).
            PointF p1 = new PointF((p0.x + p2.x) / 2, (p0.y + p2.y) / 2);//中间点

            //B(t) = (1 - t)^2 * P0 + 2t(1 - t) * P1 + t^2 * P2.
            if (t < 0 || t > 1) {
                throw new IllegalArgumentException("time must between 0 and 1");
            }
            float det = 1 - t;
            PointF r = new PointF();
            r.x = det * det * p0.x + 2 * t * det * p1.x + t * t * p2.x;
            r.y = det * det * p0.y + 2 * t * det * p1.y + t * t * p2.y;
            return r;
        }
    }
}
