/*
 * Hosts a RecyclerView inside the pull-zoom base view, stretches the zoom header while the user
 * pulls past the list's edge, and shrinks it back on release. The base view asks isReadyToPull
 * whether the list sits at the top or bottom for the current mode, passes pull distances to
 * onPullScroll, and calls onPullRelease when the pull ends. onPullScroll grows zoomView's height
 * by the pull distance on top of originalHeight and shifts this view by the same amount;
 * ZoomBackTask then animates both back. originalHeight is read from zoomView's measured height in
 * onLayout or isLastItemShown, and every height computation here needs that value set first.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.quavatro.cyvozo.base.ui.view.okpullzoom.PullZoomBaseView;

public class UserPullZoomRecyclerView extends PullZoomBaseView {

	private Interpolator smoothToTopInterpolator;
	/**
	 * Single reusable animation instance shared by onPullScroll, which stops it, and
	 * onPullRelease, which starts it.
	 */
	private ZoomBackTask zoomBackTask;

	/**
	 * Resting height of the zoom view in pixels; 0 means not yet measured, so onLayout and
	 * isLastItemShown keep reading it until a positive value is seen.
	 */
	private int originalHeight;

	@Override
	protected View createContentView(Context context, AttributeSet attrs) {
		return createRecyclerView(context, attrs);
	}

	public UserPullZoomRecyclerView(Context context) {
		this(context, null);
	}

	public UserPullZoomRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		originalHeight = 0;
		smoothToTopInterpolator = createInterpolator();
		zoomBackTask = new ZoomBackTask();
	}

	private Interpolator createInterpolator() {
		return new DecelerateInterpolator(2.0F);
	}

	protected RecyclerView createRecyclerView(Context context, AttributeSet attrs) {
		RecyclerView recyclerView = new RecyclerView(context, attrs);
		recyclerView.setId(Integer.MIN_VALUE);
		return recyclerView;
	}

	@Override
	protected int getZoomMode() {
		return 0;
	}

	@Override
	protected boolean isReadyToPull() {
		// mode 0 pulls at the top, mode 1 at the bottom
		if (this.mode == 0) {
			return isContentAtTop();
		} else if (this.mode == 1) {
			return isContentAtBottom();
		}
		return false;
	}

	@Override
	protected void onPullScroll(float scrollValue) {
		// A new pull interrupts a running shrink-back; setting finished makes the next posted run
		// return without touching the layout.
		if (this.zoomBackTask != null && !this.zoomBackTask.isFinished()) {
			zoomBackTask.stop();
		}
		if (this.zoomView != null) {
			ViewGroup.LayoutParams layoutParams = this.zoomView.getLayoutParams();
			// Example: scrollValue -80 with originalHeight 200 gives height 280 and a translation
			// of 80; abs makes top and bottom pulls grow the header the same way.
			layoutParams.height = (int) (Math.abs(scrollValue) + originalHeight);
			this.zoomView.setLayoutParams(layoutParams);
			setTranslationY((int) Math.abs(scrollValue));
		}
		// In bottom mode the list is kept scrolled to its last adapter position on every pull
		// step.
		if (this.mode == 1) {
			((RecyclerView) contentView).scrollToPosition(((RecyclerView) contentView).getAdapter().getItemCount() - 1);
		}
	}

	@Override
	protected void onPullRelease() {
		// Shrinks back over 300 ms; the animation only moves when zoomView is taller than
		// originalHeight at this moment.
		this.zoomBackTask.start(300);
	}

	public RecyclerView getRecyclerView() {
		return (RecyclerView) this.contentView;
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		((RecyclerView) contentView).setAdapter(adapter);
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		((RecyclerView) contentView).setLayoutManager(layoutManager);
	}

	/**
	 * Replaces the easing that ZoomBackTask reads on each frame it computes.
	 */
	public void setSmoothToTopInterpolator(Interpolator sSmoothToTopInterpolator) {
		this.smoothToTopInterpolator = sSmoothToTopInterpolator;
	}

	private boolean isContentAtTop() {
		boolean result = false;
		if (this.contentView != null) {
			RecyclerView.Adapter adapter = ((RecyclerView) contentView).getAdapter();
			RecyclerView.LayoutManager mLayoutManager = ((RecyclerView) contentView).getLayoutManager();

			// A missing or empty adapter or layout manager never counts as being at the top, so no
			// pull starts.
			if (adapter == null || adapter.getItemCount() == 0) {
				return false;
			}
			if (mLayoutManager == null || mLayoutManager.getItemCount() == 0) {
				return false;
			}

			result = isFirstItemShown(mLayoutManager);
		}
		return result;
	}

	private boolean isFirstItemShown(RecyclerView.LayoutManager mLayoutManager) {
		if (mLayoutManager.getChildCount() > 0 && mLayoutManager.getChildAt(0) != null) {
			// getViewPosition gives the adapter position of the first laid-out child; the list is
			// at the top only when that is item 0 and its top edge has not moved above the
			// RecyclerView's top.
			int firstVisiblePosition = ((RecyclerView.LayoutParams) mLayoutManager.getChildAt(0).getLayoutParams()).getViewPosition();
			if (firstVisiblePosition == 0) {
				View firstVisibleChild = ((RecyclerView) this.contentView).getChildAt(0);
				if (firstVisibleChild != null) {
					return firstVisibleChild.getTop() >= ((RecyclerView) this.contentView).getTop();
				}
			}
		}
		return false;
	}

	private boolean isContentAtBottom() {
		boolean result = false;
		if (this.contentView != null) {
			RecyclerView.Adapter adapter = ((RecyclerView) contentView).getAdapter();
			RecyclerView.LayoutManager mLayoutmanager = ((RecyclerView) contentView).getLayoutManager();
			if (adapter == null || adapter.getItemCount() == 0) {
				// Unlike the top check, an empty or missing adapter counts as being at the bottom.
				return true;
			}
			if (mLayoutmanager == null || mLayoutmanager.getItemCount() == 0) {
				return false;
			}

			result = isLastItemShown(mLayoutmanager);
		}
		return result;
	}

	private boolean isLastItemShown(RecyclerView.LayoutManager mLayoutmanager) {
		// Index of the last attached child; its adapter position must equal the final item and its
		// bottom must not pass the RecyclerView's bottom.
		int lastVisiblePosition = mLayoutmanager.getChildCount() - 1;
		if (lastVisiblePosition < mLayoutmanager.getChildCount() && mLayoutmanager.getChildAt(lastVisiblePosition) != null) {
			int currentLastVisiblePosition = ((RecyclerView.LayoutParams) mLayoutmanager.getChildAt(lastVisiblePosition).getLayoutParams()).getViewPosition();
			if (currentLastVisiblePosition == mLayoutmanager.getItemCount() - 1) {
				View lastVisibleChild = ((RecyclerView) contentView).getChildAt(lastVisiblePosition);
				if (lastVisibleChild != null) {
					if (zoomView != null) {
						// Also records the header's resting height here when layout has not
						// supplied it yet.
						if (originalHeight <= 0) {
							originalHeight = zoomView.getMeasuredHeight();
						}
					}
					return lastVisibleChild.getBottom() <= ((RecyclerView) contentView).getBottom();
				}
			}
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Takes the resting height from the first layout that measured the zoom view; later
		// layouts leave it unchanged once it is positive.
		if (zoomView != null && originalHeight <= 0) {
			originalHeight = zoomView.getMeasuredHeight();
		}
	}

	/**
	 * Animates the zoom view back to its original height after a pull is released.
	 */
	private class ZoomBackTask implements Runnable {

		/**
		 * finished starts true, so a pull before any release has nothing to stop; the other fields
		 * are filled in by start.
		 */
		protected boolean finished;
		protected long startTime;
		protected float startScale;
		protected long animationDuration;

		ZoomBackTask() {
			this.finished = true;
		}

		public void stop() {
			this.finished = true;
		}

		public boolean isFinished() {
			return this.finished;
		}

		@Override
		public void run() {
			if (headerContainer != null) {
				if (finished) {
					return;
				}

				if (this.startScale > 1.0F) {
					// Elapsed fraction of the duration; once it passes 1 the view snaps to the
					// resting height, the translation returns to 0 and the task ends.
					float deltaScale = (float) (System.currentTimeMillis() - this.startTime) / (float) this.animationDuration;
					ViewGroup.LayoutParams layoutParams = zoomView.getLayoutParams();
					if (deltaScale > 1.0F) {
						layoutParams.height = originalHeight;
						zoomView.setLayoutParams(layoutParams);
						setTranslationY(0);
						this.finished = true;
					} else {
						// Example: startScale 1.5, originalHeight 200, half the duration elapsed:
						// DecelerateInterpolator(2) yields 1 - 0.5^4 = 0.9375, so the scale is 1.5
						// - 0.5 * 0.9375 = 1.03125, the height 206 and the translation 6.
						float currentSacle = this.startScale - (this.startScale - 1.0F) * smoothToTopInterpolator.getInterpolation(deltaScale);
						layoutParams.height = (int) (originalHeight * currentSacle);
						zoomView.setLayoutParams(layoutParams);
						setTranslationY(layoutParams.height - originalHeight);

						// Reposts itself to this view's message queue for the next step until
						// finished is set.
						post(this);
					}
				}
			}
		}

		public void start(long duration) {
			if (headerContainer != null) {
				this.startTime = System.currentTimeMillis();
				this.animationDuration = duration;
				// Current height over resting height, e.g. 300 / 200 = 1.5; run only animates when
				// this exceeds 1.
				this.startScale = ((float) zoomView.getHeight() / (float) originalHeight);
				this.finished = false;
				post(this);
			}
		}
	}
}
