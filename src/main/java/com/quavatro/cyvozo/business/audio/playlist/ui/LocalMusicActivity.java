/*
 * Swipe-back activity that shows one LocalMusicView. initLayout hands the view class to showView,
 * which builds it through ViewFactory, adds it to the container at full size, wires its back view
 * to finish the activity and marks it ready.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class LocalMusicActivity extends OnePageSwipebackActivity implements View.OnClickListener {
	@Override
	protected void initLayout() {
		Class<?> c = LocalMusicView.class;
		ViewParam param = new ViewParam();
		showView(c, param);
	}

	@Override
	protected void showView(Class<?> type, ViewParam param) {
		if (type == null) return;
		CyvoZoBaseView view = ViewFactory.createView(this, type, param);
		// currentView is assigned before the null check, so a failed creation leaves it null.
		this.currentView = view;
		if (view == null) return;
		ViewGroup content = getContainer();
		content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.findViewById(R.id.back).setOnClickListener(this);
		view.markReady();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}
}
