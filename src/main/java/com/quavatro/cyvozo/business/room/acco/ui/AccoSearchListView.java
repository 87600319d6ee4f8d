/*
 * Accompaniment search screen that switches among three panels: the My/Recommended tabs, the
 * result list and the search history list. Keywords from the header search as they are typed,
 * without saving, or on confirm, saved to history. A search resets paging and requests the first
 * 15 results; stopping at the last result row requests 15 more from the current result count. The
 * loading flag keeps one request in flight, each response's total decides hasMore, and back and
 * cancel clicks go to RoomVisitorAspect in a closure that calls handleBackClick.
 */
package com.quavatro.cyvozo.business.room.acco.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.acco.model.manager.SearchHistory;
import com.quavatro.cyvozo.business.room.acco.ui.cell.AccoSearchCell;
import com.quavatro.cyvozo.business.room.acco.ui.cell.SearchHistoryCell;
import com.quavatro.cyvozo.business.user.search.ui.view.FindFriendHeadView;
import com.quavatro.cyvozo.business.user.search.ui.view.SearchFriendHeadView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.KeyboardUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.entity.acco.AccompanyListModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 伴奏搜索页面.<br>
 * 可以输入关键字，搜索，显示搜索历史<br>
 * 
 *
 */
public class AccoSearchListView extends CyvoZoBaseView implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, FindFriendHeadView.OnSearchListener,
        SearchFriendHeadView.OnEachWordSearchListener, SearchFriendHeadView.OnFocusChangeListener {
	private TextView cancelButton;
	private ImageButton backButton;
	private AccoTabsView tabsView;
	private SearchAccoHeadView headView;
	private ListView historyListView;

	private ListView searchListView;
	private ReflectiveListAdapter<AccoModel> searchAdapter;

	private ReflectiveListAdapter<String> historyAdapter;

	private SearchHistory searchHistory;

	/**
	 * Created empty in initView, replaced by each first page's list, then extended by later pages,
	 * so its size is the offset for the next request.
	 */
	private ArrayList<AccoModel> searchResults = null;

	private boolean hasMore = true;
	/**
	 * Static, so every instance shares one handler; searches delayed while loading are queued
	 * here.
	 */
	private static final Handler handler = new Handler();
	/**
	 * The latest keyword given to search; searchRunnable and loadNextPage read it when they run,
	 * not when they are scheduled.
	 */
	private String keyword = "";
	/**
	 * Set when a request is sent and cleared in every success and failure branch of both
	 * callbacks.
	 */
	private boolean loading = false;
	/**
	 * Result count from the latest response; -1 until one arrives.
	 */
	private int total = -1;

	/**
	 * First-page callback: a failure, missing data or an empty page clears the list; otherwise the
	 * page's list becomes the results.
	 */
	private HttpCallback<ObjectResponse<AccompanyListModel>> firstPageHandler = new HttpCallback() {

		@Override
		public void onSuccess(BaseHttpResponse arg0) {
			handleResponse((ObjectResponse<AccompanyListModel>) arg0);
		}

		@Override
		public void onFail(int arg0, String arg1) {
			loading = false;
			clearResults();
		}

		public void handleResponse(ObjectResponse<AccompanyListModel> rsp) {
			loading = false;

			if (rsp != null && rsp.success) {
				AccompanyListModel pageModel = rsp.getData();
				if (pageModel == null) {
					// 没有结果
					clearResults();
				} else {
					total = pageModel.total;
					if (CollectionUtils.isEmpty(pageModel.results)) {
						// 没有结果
						clearResults();
						// For an empty page with total 0, clearResults sets hasMore on, then 0 >=
						// 0 turns it off.
						checkHasMore(total);
					} else {
						// The field now refers to the response list, so later pages are appended
						// to it.
						searchResults = pageModel.results;
						searchAdapter.setItems(searchResults);
						checkHasMore(total);
					}
				}
			} else {
				// 请求错误
				clearResults();
			}
		}
	};

	/**
	 * Later-page callback: a failure only clears loading and keeps the results already shown.
	 */
	private HttpCallback<ObjectResponse<AccompanyListModel>> nextPageHandler = new HttpCallback() {
		@Override
		public void onSuccess(BaseHttpResponse arg0) {
			handleResponse((ObjectResponse<AccompanyListModel>) arg0);
		}

		@Override
		public void onFail(int arg0, String arg1) {
			loading = false;
		}

		public void handleResponse(ObjectResponse<AccompanyListModel> rsp) {
			loading = false;
			if (rsp != null && rsp.success) {
				AccompanyListModel pageModel = rsp.getData();
				if (pageModel != null) {
					total = pageModel.total;

					if (CollectionUtils.isEmpty(pageModel.results)) {
						// 没有更多了
						checkHasMore(total);
					} else {
						// 追加结果
						searchResults.addAll(pageModel.results);
						searchAdapter.notifyDataSetChanged();
						checkHasMore(total);
					}
				}
			}
		}
	};

	/**
	 * Starts a fresh search: hasMore goes back on, the result panel shows, and loading is set
	 * before requesting 15 results from offset 0.
	 */
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			resetHasMore();
			tabsView.setVisibility(View.INVISIBLE);
			searchListView.setVisibility(View.VISIBLE);
			historyListView.setVisibility(View.INVISIBLE);
			loading = true;
			requestSearch(firstPageHandler, keyword, 0, 15);
		}
	};

	public AccoSearchListView(Context context) {
		super(context);
	}

	public AccoSearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.acco_search);
		tabsView = (AccoTabsView) findViewById(R.id.acco_tabs_view);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		headView = (SearchAccoHeadView) findViewById(R.id.head_view);
		headView.setOnSearchListener(this);
		headView.setEachWordSearchListener(this);
		headView.setOnFoucsChangeListener(this);
		headView.setHint(ResourceUtils.getString(R.string.acco_main_search_hint));

		searchListView = (ListView) findViewById(R.id.lv_acco_search);
		searchListView.setOnScrollListener(this);
		searchAdapter = new ReflectiveListAdapter<AccoModel>(AccoSearchCell.class);

		searchListView.setAdapter(searchAdapter);
		// 设置视图数据
		searchResults = new ArrayList<AccoModel>();
		searchAdapter.setItems(searchResults);

		historyListView = (ListView) findViewById(R.id.lv_acco_history);
		historyListView.setOnItemClickListener(this);
		historyAdapter = new ReflectiveListAdapter<String>(SearchHistoryCell.class);
		historyListView.setAdapter(historyAdapter);

		searchHistory = new SearchHistory("acc.search.history");
		hasMore = true;
		// Opens on the tabs panel and calls onShow on both tab pages, which loads their lists.
		showTabs();
		tabsView.showPages();
	}

	/**
	 * Replaces this view's own click handling for back and cancel, so those clicks go only to the
	 * given listener and skip the aspect path.
	 */
	public void setClickListener(OnClickListener listener) {
		backButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	private void showTabs() {
		tabsView.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.INVISIBLE);
		historyListView.setVisibility(View.INVISIBLE);
	}

	private void showResults() {
		tabsView.setVisibility(View.INVISIBLE);
		searchListView.setVisibility(View.VISIBLE);
		historyListView.setVisibility(View.INVISIBLE);
	}

	private void showHistory() {
		tabsView.setVisibility(View.INVISIBLE);
		searchListView.setVisibility(View.INVISIBLE);

		// With no saved history the history list keeps its previous visibility, so all three
		// panels can be hidden.
		ArrayList<String> history = searchHistory.getSearchHistory();
		if (history != null && history.size() > 0) {
			historyAdapter.setItems(history);
			historyListView.setVisibility(View.VISIBLE);
		}
	}

	private void loadNextPage() {
		// Skipped while a request is loading; otherwise the offset is the count already loaded, so
		// with 30 results it asks for 15 from 30.
		if (!loading) {
			loading = true;
			requestSearch(nextPageHandler, keyword, searchResults.size(), 15);
		}
	}

	/**
	 * Static description of onClick, built once when the class loads and reused to create a join
	 * point for every click.
	 */
	private static JoinPoint.StaticPart onClickJoinPoint;

	static {
		initJoinPoints();
	}

	private static void initJoinPoints() {
		Factory factory = new Factory("AccoSearchListView.java", AccoSearchListView.class);
		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
		                                                                            "com.quavatro.cyvozo.business.room.acco.ui.AccoSearchListView",
		                                                                            "android.view.View", "v", "",
		                                                                            "void"), 183);
	}

	/**
	 * Only back is handled; cancel reaches this but does nothing. The context must be an
	 * CyvoZoBaseActivity.
	 */
	final static void handleBackClick(AccoSearchListView v, View clickView, JoinPoint jp) {
		switch (clickView.getId()) {
		case R.id.back:
			((CyvoZoBaseActivity) v.getContext()).onBackPressed();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
		RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
		// Stored in the order AccoSearchClickClosure.run reads them: this view, the clicked view,
		// the join point.
		Object[] args = { this, v, joinPoint };
		// 交给切面处理点击
		AccoSearchClickClosure closure = new AccoSearchClickClosure(args);
		// The aspect receives the closure linked to the join point; handleBackClick runs only when
		// that closure is run.
		aspect.aroundOnClick(closure.linkClosureAndJoinPoint(69648));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// This local shadows the field; search then stores it as the current keyword, saves it to
		// history, and the keyboard is hidden 500 ms later, which needs an Activity context.
		String keyword = historyAdapter.getItem(position);
		if (!TextUtils.isEmpty(keyword)) {
			headView.setText(keyword);
			search(keyword, true);

			postDelayed(new Runnable() {

				@Override
				public void run() {
					KeyboardUtils.hideKeyboard((Activity) getContext(), getWindowToken());
				}
			}, 500);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		try {
			// Hides the keyboard on any touch outside the header; an exception, such as a
			// non-Activity context, is printed and ignored, and the event still goes to the
			// superclass unchanged.
			if (!CommonUtils.isTouchInsideView(ev, headView)) {
				KeyboardUtils.hideKeyboard((Activity) getContext(), getWindowToken());
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// 已经滚动到最后一条
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView
		        .getCount() - 1 && hasMore) {
			// Same bottom-of-list check as the tab lists, plus hasMore, so nothing is requested
			// once the last page is in.
			loadNextPage();
		}
	}

	/**
	 * Sends keyword, start and count as strings, with the given callback receiving the response;
	 * subscribe starts the request.
	 */
	public static void requestSearch(HttpCallback<ObjectResponse<AccompanyListModel>> handler, String keyword,
	                                 int skip, int count) {
		RequestAccompanySearchParam param = new RequestAccompanySearchParam();
		param.keyword = keyword;
		param.start = String.valueOf(skip);
		param.count = String.valueOf(count);
		ObjectResponse<AccompanyListModel> returnResponse = new ObjectResponse<AccompanyListModel>(AccompanyListModel
				.class);
		HttpRequester.request(param, returnResponse, handler, (byte) 0).subscribe();
	}

	/**
	 * Search request parameters: keyword, start offset and page size.
	 */
	@RequestAnnotations.ApiEndpoint(urlKey = "ACCOMPAYN_SEARCH", urlBuilder = InkeDefaultURLBuilder.class)
	static class RequestAccompanySearchParam extends ParamEntity {
		public String keyword;
		public String start;
		public String count;
	}

	/**
	 * Compares with the total field, which both callbacks set just before calling: with total 40,
	 * results of 15 and then 30 keep hasMore, and reaching 40 turns it off. Nothing here turns it
	 * back on.
	 */
	private void checkHasMore(int theTotal) {
		if (searchResults.size() >= total) {
			// 没有更多了
			hasMore = false;
		}
	}

	private void search(String keywordArg, boolean saveHistory) {
		keyword = keywordArg;
		// An empty keyword is still stored, but nothing is requested and the current view stays; a
		// search still queued is dropped.
		if (TextUtils.isEmpty(keyword)) {
			handler.removeCallbacks(searchRunnable);
			removeCallbacks(searchRunnable);
		} else {
			// While a request is loading, the search is delayed 1000 ms on the static handler, and
			// each further call cancels and re-posts it, so quick typing runs one search with the
			// latest keyword.
			if (loading) {
				// 正在加载时延迟搜索
				handler.removeCallbacks(searchRunnable);
				handler.postDelayed(searchRunnable, 1000);
				if (saveHistory) {
					searchHistory.addSearchWord(keyword);
				}
			} else {
				if (saveHistory) {
					searchHistory.addSearchWord(keyword);
				}
				// When nothing is loading, the search runs on the next pass of the view's message
				// queue and the result panel shows at once.
				post(searchRunnable);
				showResults();
			}
		}
	}

	private void resetHasMore() {
		hasMore = true;
	}

	/**
	 * Empties the list in place, redraws, and sets hasMore back on.
	 */
	private void clearResults() {
		if (searchResults != null) {
			searchResults.clear();
		}
		searchAdapter.notifyDataSetChanged();
		hasMore = true;
	}

	@Override
	public void onSearch(String havaSearchkeyWord) {
		// 键盘确认搜索
		search(havaSearchkeyWord, true);
	}

	@Override
	public void onFocusChange() {
		showHistory();
	}

	@Override
	public void onEachWordSearch(String havaSearchkeyWord) {
		search(havaSearchkeyWord, false);
	}
}
