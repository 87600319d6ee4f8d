package com.quavatro.cyvozo.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * Inflates getLayoutId() into this RelativeLayout, then calls initViews(). A layout id of -1 means
 * nothing is inflated.
 */
public abstract class CustomBaseViewRelative extends RelativeLayout {

	public LayoutInflater inflater;
	public Context context;

	public CustomBaseViewRelative(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		try {
			// These calls run before subclass field initializers, so overrides must not depend on
			// subclass fields.
			if (getLayoutId() != -1) {
				inflater.inflate(getLayoutId(), this, true);
            }
            initViews2();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	public CustomBaseViewRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		try {
			if (getLayoutId() != -1) {
				inflater.inflate(getLayoutId(), this, true);
			}
			initViews2();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the views of the inflated layout; runs from the constructor. The base hands over to
	 * initViews, so a subclass overrides either one.
	 */
	protected void initViews2() {
		initViews();
	}

	protected void initViews() {
	}

	protected abstract int getLayoutId();
}
