/*
 * A custom RelativeLayout that inflates the cast picture detail layout as its child and handles
 * clicks on it. Clicks on the picture, back or close play an exit animation that moves and scales
 * the picture toward targetRect and targetScale, then hides this view; a click on more opens
 * CastPicOperDialog. As in the activity, clicks go through VisitorAspect.aroundOnClick, and
 * runningAnimator holds the exit animation that is in progress.
 */
package com.quavatro.cyvozo.business.audio.castpic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 传图详情页
 */
public class CastPicDetailView extends RelativeLayout implements View.OnClickListener {

    private SimpleDraweeView picView;
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView closeButton;
    private TextView castButton;
    private TextView cancelCastButton;
    private View maskView;
    /**
     * Kept so that the static handleClick can build the dialog.
     */
    private Context context;
    private int fromScene;

    private final int duration = 200;//动画时间
    /**
     * Target for the picture's top-left corner in the exit animation; it starts as an empty rect,
     * so left and top are 0 until assigned.
     */
    private final Rect targetRect = new Rect();
    /**
     * Starts at 0, so with this value the exit animation shrinks the picture to nothing.
     */
    private float targetScale = 0;//缩放倍数
    /**
     * Exit animation in progress, or null; both the end and the cancel listeners clear it.
     */
    private Animator runningAnimator;


    public CastPicDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);

    }

    void initViews(Context context) {
        // Inflating with a null parent means the root's own layout attributes are not applied;
        // addView then gives it this RelativeLayout's default parameters.
        View item = LayoutInflater.from(context).inflate(R.layout.cast_pic_detail, null);
        picView = (SimpleDraweeView) item.findViewById(R.id.pic_card_viewer);
        picView.setOnClickListener(this);

        backButton = (ImageView) item.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        moreButton = (ImageView) item.findViewById(R.id.more);
        moreButton.setOnClickListener(this);

        closeButton = (ImageView) item.findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        castButton = (TextView) item.findViewById(R.id.cast);
        castButton.setOnClickListener(this);

        cancelCastButton = (TextView) item.findViewById(R.id.cancel_cast);
        cancelCastButton.setOnClickListener(this);

        addView(item);
    }


    public void setFromScene(int fromScene) {
        this.fromScene = fromScene;
    }


    private void startExitAnimation() {
        // Cancelling the previous set runs its cancel listener, which clears runningAnimator
        // before the new set is stored, so only one exit animation moves the picture at a time.
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // X and Y move picView's top-left corner to the target rect, and both axes scale by the
        // same factor around the view's pivot.
        animatorSet.play(ObjectAnimator.ofFloat(picView, View.X, targetRect.left))
                .with(ObjectAnimator.ofFloat(picView, View.Y, targetRect.top))
                .with(ObjectAnimator.ofFloat(picView, View.SCALE_X, targetScale))
                .with(ObjectAnimator.ofFloat(picView, View.SCALE_Y, targetScale));
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After a full run, the whole view and its buttons are hidden and maskView, if
                // present, is restored to full opacity.
                if (maskView != null) maskView.setAlpha(1);
                setVisibility(GONE);
                picView.setVisibility(GONE);
                backButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                castButton.setVisibility(View.GONE);
                runningAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (maskView != null) maskView.setAlpha(1);
                picView.setVisibility(GONE);
                runningAnimator = null;
            }
        });
        animatorSet.start();
        // Stored after start so that the next call can cancel it.
        runningAnimator = animatorSet;
    }


    private static JoinPoint.StaticPart onClickStaticPart = null;

    /**
     * Picture, back and close start the exit animation, and more opens the dialog with the stored
     * context; any other view does nothing.
     */
    static final void handleClick(CastPicDetailView activity, View view, JoinPoint aspectj_dex_method_join_point)
    {
        switch (view.getId()) {
            case R.id.pic_card_viewer:
            case R.id.back:
            case R.id.close:
                activity.startExitAnimation();
            break;
            case R.id.more:
                CastPicOperDialog operDialog = new CastPicOperDialog(activity.context);
                operDialog.show();
            break;

            default:
            break;

        }
    }

    private static void initStaticParts() {
         Factory factory = new Factory("CastPicDetailView.java", CastPicDetailView.class);
         // Built once when the class loads, so every onClick reuses the same static part.
         onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.castpic.CastPicDetailView", "android.view.View", "v", "", "void"), 227);
    }

    static {
        initStaticParts();
    }

    @Override
    public void onClick(View view) {

        JoinPoint aspectj_dex_method_join_point = Factory.makeJP(onClickStaticPart, this, this, view);
        VisitorAspect.aspectOf().aroundOnClick(new CastPicDetailViewClickClosure(new Object[]{this, view, aspectj_dex_method_join_point}).linkClosureAndJoinPoint(69648));

    }
}
