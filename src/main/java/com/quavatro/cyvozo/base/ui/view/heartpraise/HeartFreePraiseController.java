/*
 * Hosts a full-size inner container whose touches go through a TouchGestureListener, turning
 * gesture code 12 into a praise callback plus a heart that appears centred and then shrinks away,
 * and gesture code 0 into the stored click listener. The praiseEnabled flag blocks further praise
 * from the first accepted double click until the shrink animation ends and the heart is removed
 * from the container. The heart is only shown when a double-click listener has been set.
 */
package com.quavatro.cyvozo.base.ui.view.heartpraise;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.base.ui.gesture.TouchGestureListener;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;

public class HeartFreePraiseController extends RelativeLayout{

	private static final String TAG = HeartFreePraiseController.class.getSimpleName();
	
	private HeartFreePraiseView heartView;


	public interface OnDoubleClickPraiseListener {
		void onPraise(float mX, float mY);
	}
	
	private RelativeLayout container;
	
	private OnDoubleClickPraiseListener doubleClickListener;
	private OnClickListener clickListener;
	private TouchGestureListener gestureListener;
	/**
	 * True while a double click may praise. Set false by an accepted double click and by the
	 * animation start, and set true again in onAnimationEnd when the container still has children.
	 */
	private boolean praiseEnabled = true;
	
	public HeartFreePraiseController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initViews();
	}
	
	public HeartFreePraiseController(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews();
	}
	
	public HeartFreePraiseController(Context context) {
		super(context);
		
		initViews();
	}
	
	public void setOnDoubleClickPraise(OnDoubleClickPraiseListener onDoubleClickPraise) {
		this.doubleClickListener = onDoubleClickPraise;
	}
	
	/**
	 * Stores the listener instead of registering it on this view, so it fires only when the
	 * container's gesture listener reports a single click (code 0), with this controller passed as
	 * the clicked view.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
	}

	/**
	 * 初始化view组件
	 */
	private void initViews() {
		
		// The container fills the controller, receives all touches through the gesture listener
		// and is the parent every heart is added to and removed from.
		container = new RelativeLayout(getContext());
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(params);
		this.addView(container);

		gestureListener = new TouchGestureListener();
		container.setOnTouchListener(gestureListener);
		gestureListener.setListener(new TouchGestureListener.GestureListener() {

			@Override
			public void onGesture(int gesture) {
				// 12: double click, 0: single click
				if (gesture == 12) {
					Log.i(TAG, "onBeautyTouchLisener: DOUBLE_CLICK");

					if (praiseEnabled) {
						if (doubleClickListener != null) {
							// Both calls pass (0, 0); the heart does not use a position because
							// showPraiseHeart centres it with CENTER_IN_PARENT.
							doubleClickListener.onPraise(0, 0);
							showPraiseHeart(0, 0);
						}
						// Cleared even when no double-click listener is set, in which case no
						// animation runs to set it back to true.
						praiseEnabled = false;
					}
				} else if (gesture == 0) {
					if (clickListener != null)
						clickListener.onClick(HeartFreePraiseController.this);
				}
				
			}
			
		});
	}
	
	public void setHeartInvisible(){
		// heartView refers only to the most recently created heart, so only that one is hidden.
		if(heartView != null){
			heartView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	public void showPraiseHeart(float x, float y) {
		// Each call creates a new 100dp square heart in pixels and adds it to the container, so
		// rapid calls stack several hearts.
		int size = DensityUtils.dpToPx(getContext(), 100f);
		heartView = new HeartFreePraiseView(getContext(), size, size);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		heartView.setLayoutParams(params);
		heartView.measure(-1, -1);
		container.addView(heartView);
		heartView.start();

		startHeartAnimation(heartView);
	}



	/**
	 * heart动画
	 */
	private void startHeartAnimation(View view) {



		// The heart scales from full size to zero on both axes after an 800 ms delay over 300 ms,
		// so it disappears about 1.1 s after start() is called.
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
		animator.setStartDelay(800);
		animator.setDuration(300);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				praiseEnabled = false;

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				// Praise is re-enabled only when the container still holds a child.
				if (container.getChildCount() > 0) {
					praiseEnabled = true;
					// The removal is posted to the current thread's looper, so the view leaves the
					// container after this end callback has returned.
					new android.os.Handler().post(new Runnable() {
						@Override
						public void run() {

							view.clearAnimation();
							try{
								// A failure while removing is logged and swallowed.
								container.removeView(view);
							}catch (Exception e){
								Log.d(TAG,e.getMessage());
							}

						}
					});
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animator.start();
	}
}
