/*
 * Plays a staged intro animation: a hand image moves along a curve across a container, then two
 * intro texts and two slide images appear, then two ovals. initViews hides every animated child
 * and starts the chain. When the hand's path ends, it starts showIntroTexts and showSlideImages.
 * When the top slide image's fade ends, it starts showOvals. The views are looked up once in
 * inflateLayout, which each constructor calls, and all positions are read from current layout
 * sizes, so the chain expects to run after layout.
 */
package com.quavatro.cyvozo.common.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

public class SlideVerticalAnimView extends FreshIntroLayout {


    private ImageView hand;
    private ImageView topOval;
    private ImageView bottomOval;
    private ImageView slideTop;
    private ImageView slideBottom;
    private TextView leftIntro;
    private TextView rightIntro;
    private RelativeLayout slideContainer;
    private FrameLayout slideTopContainer;
    private FrameLayout slideBottomContainer;

    public SlideVerticalAnimView(Context context) {
        super(context);
        inflateLayout();
    }

    public SlideVerticalAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public SlideVerticalAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflating with this view as root and attachToRoot true adds the layout's views as
        // children and returns this view itself, which is why the lookups below work both through
        // view.findViewById and through plain findViewById.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.slide_vertical_layout, this, true);
        hand = (ImageView) view.findViewById(R.id.hand);
        topOval = (ImageView) view.findViewById(R.id.top_oval);
        bottomOval = (ImageView) view.findViewById(R.id.bottom_oval);
        slideTop = (ImageView) view.findViewById(R.id.slide_top);
        slideBottom = (ImageView) view.findViewById(R.id.slide_bottom);
        slideContainer = (RelativeLayout) view.findViewById(R.id.slide_container);
        leftIntro = (TextView) findViewById(R.id.left_intro);
        rightIntro = (TextView) findViewById(R.id.right_intro);
        slideTopContainer = (FrameLayout) findViewById(R.id.slide_top_c);
        slideBottomContainer = (FrameLayout) findViewById(R.id.slide_bottom_c);

    }

    @Override
    public void initViews() {
        // Every animated view is first made invisible so that each call to initViews restarts the
        // sequence from a blank state; each later stage turns its own views visible when it starts
        // animating.
        hand.setVisibility(INVISIBLE);
        topOval.setVisibility(INVISIBLE);
        bottomOval.setVisibility(INVISIBLE);
        slideTop.setVisibility(INVISIBLE);
        slideBottom.setVisibility(INVISIBLE);
        leftIntro.setVisibility(INVISIBLE);
        rightIntro.setVisibility(INVISIBLE);

        PropertyValuesHolder pvhHand = PropertyValuesHolder.ofFloat(View.ALPHA, 0.2f, 1.0f);
        ObjectAnimator objectHandAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(hand, pvhHand);
        // Sizes and positions are read at call time, so the views must already be laid out; before
        // layout they all read as zero and every point of the hand's path would be (0, 0).
        int handWidth = hand.getWidth();
        int handHeight = hand.getHeight();
        int slide_topLeft = slideTopContainer.getLeft();

        // The control point bends the path. Its x is handWidth/2 - handWidth/3 right of the top
        // slide container's left edge, and its y is 1.5 hand heights above the container bottom,
        // plus handWidth/3. With a 90x90 hand, container left 0 and bottom 600, and the slide
        // container at left 0, the control point is (15, 495).
        BezierEvaluator bezierEvaluator = new BezierEvaluator(createPoint(slideContainer.getLeft()+slide_topLeft+handWidth/2-handWidth/3
                ,slideContainer.getBottom()-handHeight-handHeight/2+handWidth/3));


        // The hand starts one hand-width right of the top slide container's left edge, with its
        // top one hand-height above the container bottom. It ends at that left edge, half a
        // hand-height above the bottom slide image's top. With the numbers above and a bottom
        // slide image 120 px high, the start is (90, 510) and the end is (0, 435).
        ValueAnimator bezierAnim = ValueAnimator.ofObject(bezierEvaluator,
                createPoint(slideContainer.getLeft()+slide_topLeft+handWidth, slideContainer.getBottom()-handHeight),
                createPoint(slideContainer.getLeft()+slide_topLeft,slideContainer.getBottom()-slideBottom.getHeight()-handHeight/2));


        // The path lasts 600 ms and decelerates, so the hand slows as it nears the end point.
        bezierAnim.setDuration(600);
        bezierAnim.setInterpolator(new DecelerateInterpolator());

        bezierAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame, the evaluator's point is applied as the hand's absolute x and y,
                // overriding its laid-out position.
                PointF pointF = (PointF) valueAnimator.getAnimatedValue();
                hand.setX(pointF.x);
                hand.setY(pointF.y);
            }
        });

        bezierAnim.start();
        // The fade from 0.2 to full alpha runs alongside the 600 ms path.
        objectHandAlphaAnimator.start();
        hand.setVisibility(VISIBLE);
        // This listener chains the next stage: when the hand's path ends, the intro texts and the
        // slide images are revealed together.
        bezierAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showIntroTexts();
                showSlideImages();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


    }

    private void showSlideImages() {
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1.0f);
        // The top image starts shifted down by its height less a 36dp offset, and the bottom image
        // starts shifted up by the same amount, so both converge back to their laid-out places.
        // For example, with a 120 px height and dp2px returning 72, the top starts at +48 and the
        // bottom at -48.
        PropertyValuesHolder tranXT = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, slideTop.getHeight()-DensityUtils.dp2px(getContext(), 36), 0);
        PropertyValuesHolder tranXB = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -slideBottom.getHeight()+DensityUtils.dp2px(getContext(), 36), 0);


        ObjectAnimator obT = ObjectAnimator.ofPropertyValuesHolder(slideTop, tranXT);
        ObjectAnimator obB = ObjectAnimator.ofPropertyValuesHolder(slideBottom, tranXB);
        obT.setDuration(800);
        obB.setDuration(800);

        ObjectAnimator alT = ObjectAnimator.ofPropertyValuesHolder(slideTop, pvh);
        ObjectAnimator alB = ObjectAnimator.ofPropertyValuesHolder(slideBottom, pvh);
        // The fades start 100 ms late and last 700 ms, so they finish together with the 800 ms
        // slides.
        alT.setStartDelay(100);
        alT.setDuration(700);
        alB.setStartDelay(100);
        alB.setDuration(700);

        obT.start();
        obB.start();
        alB.start();
        alT.start();

        // Only the top image's fade has a listener. Its start makes both images visible, and since
        // the fade begins at 0 they appear transparent and brighten. Its end starts the ovals, the
        // final stage.
        alT.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                slideBottom.setVisibility(VISIBLE);
                slideTop.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showOvals();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void showIntroTexts() {
        // Both texts fade from 0.2 to full alpha at the animator's default duration and are made
        // visible right after their fades start.
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat(View.ALPHA, 0.2f, 1.0f);
        ObjectAnimator obLeft = ObjectAnimator.ofPropertyValuesHolder(leftIntro, pvh);
        ObjectAnimator obRight = ObjectAnimator.ofPropertyValuesHolder(rightIntro, pvh);
        obLeft.start();
        obRight.start();
        leftIntro.setVisibility(VISIBLE);
        rightIntro.setVisibility(VISIBLE);
        obLeft.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void showOvals() {
        // Both ovals fade in from 0 over 300 ms, and nothing is chained after them.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1.0f);
        ObjectAnimator oT = ObjectAnimator.ofPropertyValuesHolder(topOval, pvhX);
        ObjectAnimator oB = ObjectAnimator.ofPropertyValuesHolder(bottomOval, pvhX);
        oT.setDuration(300);
        oB.setDuration(300);
        oT.start();
        oB.start();
        topOval.setVisibility(VISIBLE);
        bottomOval.setVisibility(VISIBLE);

    }


    // Quadratic Bezier curve from start to end through the control point
    private class BezierEvaluator implements TypeEvaluator {
        /**
         * The control point is fixed per evaluator; the start and end points come from the
         * animator's values on each call.
         */
        private PointF controlPoint;

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            // The casts require PointF start and end values, which the ValueAnimator.ofObject call
            // in initViews supplies.
            return bezierPoint(fraction, (PointF) startValue, (PointF) endValue);
        }

        public BezierEvaluator(PointF controllPoint) {
            this.controlPoint = controllPoint;
        }

        public PointF bezierPoint(float t, PointF startValue, PointF endValue) {
            // This is the quadratic form (1-t)²·start + 2t(1-t)·control + t²·end, truncated to
            // whole pixels by the int cast. At t = 0.5 the weights are 0.25, 0.5 and 0.25, so with
            // start x 90, control x 15 and end x 0, x is 22.5 + 7.5 + 0 = 30.
            int x = (int) ((1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t) * controlPoint.x + t * t * endValue.x);
            int y = (int) ((1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t) * controlPoint.y + t * t * endValue.y);
            return new PointF(x, y);
        }
    }


    private PointF createPoint(float x, float y) {
        PointF pointF = new PointF();
        pointF.x = x;
        pointF.y = y;
        return pointF;
    }
}
