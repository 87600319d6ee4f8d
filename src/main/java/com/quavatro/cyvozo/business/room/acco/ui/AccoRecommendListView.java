/*
 * The Recommended tab list: refresh asks the presenter for the latest items, reaching the last row
 * asks for previous ones, rows use AccoRecommendCell, and the empty tip has its own text.
 */
package com.quavatro.cyvozo.business.room.acco.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.acco.ui.cell.AccoRecommendCell;
import com.quavatro.cyvozo.entity.acco.AccoModel;

/**
 * 伴奏推荐列表.<br>
 * 
 *
 */
public class AccoRecommendListView extends AccoBaseListView implements AbsListView.OnScrollListener,
        AccoDataSink<AccoModel> {
	public AccoRecommendListView(Context context) {
		super(context);
	}

	public AccoRecommendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void loadMore() {
		// Pages with loadPrevious, where the My tab uses loadNextPage.
		presenter.loadPrevious();
	}

	@Override
	public void refresh() {
		presenter.loadLatest();
	}

	@Override
	protected Class<?> getCellClass() {
		return AccoRecommendCell.class;
	}

	/**
	 * Shown when setData leaves this list empty.
	 */
	@Override
	protected int getEmptyTipResId() {
		return R.string.acco_tab_recommend_empty;
	}
}
