/*
 * Shows a short text tip in a popup window that closes itself after a set time. A caller gets an
 * instance from a create factory, which inflates the given layout, applies the given background
 * and finds the txt_content text view. Each show method then sets the text through setContent,
 * places the window and calls dismissAfter. dismissAfter queues a delayed close on a handler
 * shared by all instances, so the close time counts from the most recent show. duration is read at
 * show time, so a value set by setDuration or showWithDistance applies to that show and later
 * ones.
 */
package com.quavatro.cyvozo.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.cyvozo.common.R;

public class TipPopup extends PopupWindow {
	
	public static final int DOWN_BG_INKE = R.drawable.inke_popup_down_bg_inke_color;
	public static final int BG = R.drawable.inke_popup_bg;
	public static final int RIGHT_BG = R.drawable.inke_popup_right_bg;
	public static final int LEFT_BG = R.drawable.inke_popup_left_bg;
	public static final int DOWN_BG = R.drawable.inke_popup_down_bg;

	/**
	 * The names the tip callers give the backgrounds: the default one, and the one whose arrow
	 * points down.
	 */
	public static final int DEFAULT_STYLE = BG;
	public static final int STYLE_DEFAULT = BG;
	public static final int DEFAULT_TYPE = BG;
	public static final int DEFAULT_MODE = BG;
	public static final int ARROW_DOWN = DOWN_BG;
	public static final int TYPE_DOWN = DOWN_BG;
	
	/**
	 * Created once and shared by every popup. Handler() binds to the looper of the thread that
	 * creates it, so the class must first be used on a thread that has one, such as the main
	 * thread.
	 */
	private static Handler handler = new Handler();
	
	private Activity activity;
	
	/**
	 * Delay in milliseconds before a shown popup closes; the constructor overwrites this starting
	 * value with its argument.
	 */
	private int duration = 3000;

	private View contentView;
	
	private TextView contentText;
	
	
	/**
	 * The inflated layout must hold a TextView with id txt_content, because setContent writes
	 * through the view found here.
	 */
	@SuppressLint("InflateParams")
	private TipPopup(Activity activity, int duration, int layoutId , boolean clickable , int backResId ) {
		super(activity);
		this.activity = activity;
		this.duration = duration;
	
		contentView = this.activity.getLayoutInflater().inflate(layoutId, null);
		contentView.setBackgroundResource(backResId);
		setContentView(contentView);
		contentText = (TextView)this.contentView.findViewById(R.id.txt_content);
		setAnimationStyle(R.style.popup_tip_animation);
		setClippingEnabled(true);
		// Not focusable, so the tip does not take key input away from the activity while it is
		// showing.
		setFocusable(false);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// When clickable is true, touches outside the window go to the popup, and with the
		// background drawable set below PopupWindow can close on them.
		setOutsideTouchable(clickable);
		setBackgroundDrawable(this.activity.getResources().getDrawable(R.color.inke_color_29));
	}
	
	public static TipPopup create(Activity activity, int duration, int layoutId , boolean clickable , int backResId ){
		return new TipPopup(activity , duration , layoutId , clickable , backResId );
	}
	
	/**
	 * A popup with the default duration.
	 */
	public static TipPopup create(Activity activity, int layoutId, boolean clickable, int backResId) {
		return new TipPopup(activity, 3000, layoutId, clickable, backResId);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Places the tip at the window's left edge, directly below the parent.
	 */
	public void show(View parent, String text) {
		showWithText(parent, text, 0, 0);
	}

	/**
	 * Shown distance pixels below the parent, for duration milliseconds.
	 */
	public void showWithDistance(View parent, String text, int duration, int distance) {
		this.duration = duration;
		showWithText(parent, text, 0, distance);
	}

	/**
	 * x and y are absolute window coordinates, because NO_GRAVITY measures them from the window's
	 * top-left.
	 */
	public void showAtPosition(View parent, String text, int x, int y) {
		setContent(text);
		showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		dismissAfter(duration);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}
	
	public void showWithText(View parent, String text, int xoff, int yoff) {
		setContent(text);
		// NO_GRAVITY offsets are measured from the window's top-left, so the parent's position in
		// the window is added to place the popup just below the parent.
		int[] location = new int[2];
		parent.getLocationInWindow(location);
		showAtLocation(parent, Gravity.NO_GRAVITY, xoff, location[1] + parent.getHeight() + yoff);
		dismissAfter(duration);
	}
	
	@Override
	public int getWidth() {
		// UNSPECIFIED lets the content report its natural size, so the value is available before
		// the popup is shown, for example to work out offsets.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return contentView.getMeasuredWidth();
	}

	@Override
	public int getHeight() {
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return contentView.getMeasuredHeight();
	}

	
	public void setContent(String text) {
		this.contentText.setText(text);
	}

	/**
	 * Each call replaces the dismissal queued by the previous one, and the handler keeps the popup
	 * referenced until the delay ends.
	 */
	private Runnable dismissRunnable;

	/**
	 * Removing the earlier runnable first means that showing again while visible restarts the
	 * countdown. Shown at t=0 and again at t=2000 with 3000 ms, the popup closes at t=5000, not
	 * t=3000.
	 */
	private void dismissAfter(int delayMillis) {
		if (dismissRunnable != null) {
			handler.removeCallbacks(dismissRunnable);
		}
		dismissRunnable = new Runnable() {
			@Override
			public void run() {
				dismissSafely(TipPopup.this);
				TipPopup.this.dismiss();
			}
		};
		handler.postDelayed(dismissRunnable, delayMillis);
	}

	/**
	 * Dismisses only a window that is still showing, and prints any exception dismiss throws
	 * rather than passing it on.
	 */
	private static void dismissSafely(PopupWindow window) {
		try {
			if (window != null) {
				if (window.isShowing()) {
					window.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The same as setContent.
	 */
	public void setTipText(String text) {
		setContent(text);
	}

	/**
	 * The same as setContent.
	 */
	public void setText(String text) {
		setContent(text);
	}
}
