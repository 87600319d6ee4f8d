/*
 * Base list for the room accompaniment tabs: it builds a ListView from R.layout.acco_list_view and
 * fills it through a ReflectiveListAdapter whose cell class each subclass picks, then creates an
 * AccoListPresenter handed this view. Every onShow calls the subclass refresh, and stopping at the
 * last row calls loadMore, so subclasses decide which presenter calls fetch data. setData swaps
 * the items and toggles the empty tip, while appendData only adds items. Dispatcher messages 3007,
 * 3008 and 3012 go to three overridable hooks that by default redraw the rows.
 */
package com.quavatro.cyvozo.business.room.acco.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.business.room.acco.list.AccoListPresenter;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;

import java.util.List;

/**
 * 房间伴奏分类ListView的基类.<br>
 * 创建{@link ListView}的代码，具体行为由子类实现。
 *
 */
public abstract class AccoBaseListView extends CyvoZoBaseView implements AbsListView.OnScrollListener,
        AccoDataSink<AccoModel> {
	protected ReflectiveListAdapter<AccoModel> adapter;
	protected ListView listView;
	protected TextView emptyView;

	protected AccoListPresenter presenter;

	public AccoBaseListView(Context context) {
		super(context);
		initViews();
	}

	public AccoBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Runs from both constructors, so getEmptyTipResId and getCellClass execute before any
	 * subclass field is initialised; overrides must return constants, as the shown subclasses do.
	 */
	private void initViews() {
		setContentView(R.layout.acco_list_view);
		listView = (ListView) findViewById(R.id.list_view);
		emptyView = (TextView) findViewById(R.id.empty_view);

		emptyView.setText(getEmptyTipResId());

		adapter = new ReflectiveListAdapter<AccoModel>(getCellClass());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		presenter = new AccoListPresenter(this);

		// 监听会刷新列表的消息
		registerListeners();
	}

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public void onShow() {
		super.onShow();
		refresh();
	}

	@Override
	public void setData(List<AccoModel> datalist) {
		adapter.setItems(datalist);
		// The tip follows the adapter after the new items are set, so an empty page shows it;
		// appendData does not touch it, so its visibility stays as the last setData left it.
		if (adapter.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void appendData(List<AccoModel> datalist) {
		adapter.addItems(datalist);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 已经滚动到最后一条
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
		        && view.getLastVisiblePosition() == view.getCount() - 1) {
			// Fires each time scrolling stops with the last row visible: with 20 rows, last
			// visible index 19 equals 20 - 1.
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** 注册消息监听，收到消息后刷新视图数据 */
	private void registerListeners() {
		// Registered during construction and again on each attach, and removed on detach.
		MessageDispatcher.getInstance().register(3007, refreshOn3007Listener);
		MessageDispatcher.getInstance().register(3008, refreshOn3008Listener);
		MessageDispatcher.getInstance().register(3012, refreshOn3012Listener);
	}

	private void unregisterListeners() {
		MessageDispatcher.getInstance().unregister(3007, refreshOn3007Listener);
		MessageDispatcher.getInstance().unregister(3008, refreshOn3008Listener);
		MessageDispatcher.getInstance().unregister(3012, refreshOn3012Listener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removes the registration from construction first, so each listener is held only once.
		unregisterListeners();
		registerListeners();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterListeners();
	}

	/**
	 * Default empty-tip text; AccoRecommendListView overrides it.
	 */
	protected int getEmptyTipResId() {
		return R.string.acco_tab_mine_empty;
	}

	/**
	 * Kept as fields so the same instances reach both register and unregister; field initialisers
	 * run before the constructor body calls initViews, so they are non-null when first registered.
	 * Message 3012 maps to onCellUpdate.
	 */
	private MessageListener refreshOn3012Listener = new MessageListener() {
		@Override
		public void handleMessage(final int msgType, int arg1, int arg2, Object obj) {
			onCellUpdate();
		}
	};

	/**
	 * Message 3007 maps to onFollowUpdate.
	 */
	private MessageListener refreshOn3007Listener = new MessageListener() {
		@Override
		public void handleMessage(final int msgType, int arg1, int arg2, Object obj) {
			onFollowUpdate();
		}
	};

	/**
	 * Message 3008 maps to onFeedUpdate.
	 */
	private MessageListener refreshOn3008Listener = new MessageListener() {
		@Override
		public void handleMessage(final int msgType, int arg1, int arg2, Object obj) {
			onFeedUpdate();
		}
	};

	/**
	 * Called when the list stops at its last row; each subclass picks the presenter paging call.
	 */
	protected abstract void loadMore();

	/**
	 * The default hooks only redraw the current rows; AccoMyListView extends onCellUpdate and
	 * onFeedUpdate.
	 */
	protected void onCellUpdate() {
		adapter.notifyDataSetChanged();
	};

	protected void onFollowUpdate() {
		adapter.notifyDataSetChanged();
	};

	protected void onFeedUpdate() {
		adapter.notifyDataSetChanged();
	};

	/**
	 * Called on every onShow; subclasses load their first data through the presenter.
	 */
	public abstract void refresh();

	/**
	 * Row class the ReflectiveListAdapter builds cells from; called during construction.
	 */
	protected abstract Class<?> getCellClass();
}
