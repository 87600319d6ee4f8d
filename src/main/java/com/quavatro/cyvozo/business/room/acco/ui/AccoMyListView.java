/*
 * The My tab list: it shows downloaded accompaniment cells and pages through the presenter's first
 * and next pages. Update messages make it reload, or record that the tab is empty.
 */
package com.quavatro.cyvozo.business.room.acco.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.quavatro.cyvozo.business.room.acco.ui.cell.AccoDownloadedCell;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

/**
 * 我的伴唱列表视图<br>
 * 
 *
 */
public class AccoMyListView extends AccoBaseListView implements AbsListView.OnScrollListener, AccoDataSink<AccoModel> {

	public AccoMyListView(Context context) {
		super(context);
	}

	public AccoMyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void loadMore() {
		presenter.loadNextPage();
	}

	@Override
	public void refresh() {
		presenter.loadFirstPage();
	}

	@Override
	protected Class<?> getCellClass() {
		return AccoDownloadedCell.class;
	}

	/**
	 * After the redraw, a list of 100 rows or fewer reloads 500 ms later through onShow, which
	 * calls refresh: 80 rows reload, 150 rows only redraw.
	 */
	@Override
	protected void onCellUpdate() {
		super.onCellUpdate();
		if(adapter.getCount() <= 100){
			postDelayed(new Runnable() {
				@Override
				public void run() {
					AccoMyListView.this.onShow();
				}
			}, 500);
		}
	}
	
	@Override
	protected void onFollowUpdate() {
		super.onFollowUpdate();
	}
	
	@Override
	protected void onFeedUpdate() {
		super.onFeedUpdate();
		// Once the list is empty, ACCO_MY_TAB_HAS_DATA is saved as false; AccoTabsView reads this
		// key to choose the opening tab.
		if (adapter.isEmpty()) {
			PreferenceManager.getInstance().putBoolean("ACCO_MY_TAB_HAS_DATA", false);
			PreferenceManager.getInstance().save();
		}
	}
}
