/*
 * Search header for accompaniments that keeps the SearchFriendHeadView behaviour, including its
 * search, per-word and focus callbacks, but inflates R.layout.acco_search_header instead.
 */
package com.quavatro.cyvozo.business.room.acco.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.search.ui.view.SearchFriendHeadView;

/**
 * 伴奏搜索的头部<br>
 * 
 *
 */
public class SearchAccoHeadView extends SearchFriendHeadView {

	public SearchAccoHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.acco_search_header;
	}
}
