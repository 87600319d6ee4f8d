/*
 * Turns RecyclerView scroll callbacks into hooks for subclasses: scroll begin, load more while
 * moving down, and refresh once scrolling settles. It also records the first and last visible
 * positions on every scroll.
 */
package com.quavatro.cyvozo.business.main.recommend.manager;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewScrollManager extends RecyclerView.OnScrollListener {

	//首次可视位置
	public int firstVisiblePosition;
	//最后可视位置
	public int lastVisiblePosition;

	private LinearLayoutManager layoutManager;
	//空闲中
	private boolean idle = true;

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		// The idle refresh check runs before idle is set back to true.
		if(newState == RecyclerView.SCROLL_STATE_IDLE) {
			//空闲检测刷新
			if(shouldRefreshOnIdle()) {
				refreshOnIdle();
			}
			idle = true;
		} else {
			//之前空闲
			if(idle) {
				//开始滚动
				onScrollBegin();
				idle = false;
			}
		}
	}

	//滚动中检测加载更多
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		if(layoutManager == null) {
			// Cached on the first scroll. The cast requires the RecyclerView to use a
			// LinearLayoutManager.
			layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		}
		firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
		lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
		//只检测向下滚动
		if(recyclerView.getChildCount() > 0 && dy >= 0 && shouldLoadMore()) {
			onLoadMore();
		}
	}

	//是否空闲
	public boolean isIdle() {
		return idle;
	}

	//滚动开始
	public abstract void onScrollBegin();

	//应当加载更多
	public abstract boolean shouldLoadMore();
	//加载更多
	public abstract void onLoadMore();

	//空闲时能刷新
	public abstract boolean shouldRefreshOnIdle();
	//空闲刷新
	public abstract void refreshOnIdle();

}
