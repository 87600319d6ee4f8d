/*
 * Drives the accompaniment search screen, switching between three lists: the recommended list at
 * rest, the history list when the search box gains focus, and paged search results. Typed text and
 * submitted queries go through search, which runs the delayedSearch Runnable. That Runnable asks
 * for the first 15 results, and scrolling to the end asks for 15 more starting at the current
 * result count. Both HTTP callbacks clear the loading3 flag, which keeps requests from
 * overlapping. hasMore stops paging once the list reaches the reported total. Nothing is built
 * until onLoad runs.
 */
package com.quavatro.cyvozo.business.audio.playlist.search;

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

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.audio.acco.view.cell.AudioAccoSearchCell;
import com.quavatro.cyvozo.business.audio.playlist.search.cell.AudioSearchHistoryCell;
import com.quavatro.cyvozo.business.room.acco.model.manager.SearchHistory;
import com.quavatro.cyvozo.business.user.search.ui.view.FindFriendHeadView;
import com.quavatro.cyvozo.business.user.search.ui.view.SearchFriendHeadView;
import com.quavatro.cyvozo.common.audio.KeyboardUtils;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.entity.acco.AccompanyListModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;

/**
 * 文件描述:伴奏的搜索总容器，分了两部分，伴奏搜索推荐和伴奏搜索搜歌
 */
public class AudioAccoSearchListView extends CyvoZoBaseView implements View.OnClickListener, AbsListView.OnScrollListener
        , AdapterView.OnItemClickListener, FindFriendHeadView.OnSearchListener, SearchFriendHeadView.OnEachWordSearchListener
        , SearchFriendHeadView.OnFocusChangeListener, SearchFriendHeadView.OnDeleteClickListener {

    /**
     * The search box header. Its search, typing, focus and delete listeners all route back into
     * this view.
     */
    private AudioSearchAccoHeadView headView;
    //返回按钮
    private ImageButton backButton;
    //取消按钮
    private TextView cancelButton;
    //搜索结果列表
    private ListView resultList;
    //加载一段历史记录,listview，主要用于用户对searchview的focuschange响应，如果用户点击了历史记录的item，要进行搜索操作
    private ListView historyList;
    /**
     * Stores past queries under the key "acc.search.history". Only submitted queries and tapped
     * history items are saved, not each typed change.
     */
    private SearchHistory searchHistory;
    //判断是否加载更多的标志
    private boolean hasMore = true;
    //搜索结果的adapter数据
    private ArrayList<AccoModel> results = null;
    private ReflectiveListAdapter<AccoModel> resultAdapter;
    //历史记录的adapter
    private ReflectiveListAdapter<String> historyAdapter;
    //延迟搜索：正在搜索时，新的搜索请求延迟一段时间后才真正执行
    private static final Handler searchHandler = new Handler();
    private String keyword = "";//实际的搜索框的字
    private boolean loading3 = false;//正在搜索的标志位，网络搜索结束后，把这个标志位 置成false
    /**
     * Stays -1 until the first successful response sets it from the server total.
     */
    private int total = -1;//总的搜索得到结果的数目，在搜索的网络回调函数中，赋值

    public AudioAccoSearchListView(Context context) {
        super(context);
    }

    public AudioAccoSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before any other method, since the constructors create none of the widgets or
     * adapters used below.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.audio_acco_search);
        recListView = (AudioAccoRecListView) findViewById(R.id.audio_acco_rec_list_view);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        headView = (AudioSearchAccoHeadView) findViewById(R.id.head_view);
        headView.setOnSearchListener(this);
        headView.setEachWordSearchListener(this);
        headView.setOnFoucsChangeListener(this);
        headView.setOnSearchDeleteButtonClick(this);
        headView.setHint(AppContexts.getString4(R.string.acco_main_search_hint));
        resultList = (ListView) findViewById(R.id.lv_acco_search);
        resultList.setOnScrollListener(this);
        emptyTip = (TextView) findViewById(R.id.txt_search_empty);
        resultAdapter = new ReflectiveListAdapter<AccoModel>(AudioAccoSearchCell.class);
        resultList.setAdapter(resultAdapter);
        // results starts as an empty list given to the adapter. searchCallback later swaps in the
        // list from the response.
        results = new ArrayList<AccoModel>();
        resultAdapter.setItems(results);

        historyList = (ListView) findViewById(R.id.lv_acco_history);
        historyList.setOnItemClickListener(this);
        historyAdapter = new ReflectiveListAdapter<String>(AudioSearchHistoryCell.class);
        historyList.setAdapter(historyAdapter);
        searchHistory = new SearchHistory("acc.search.history");
        hasMore = true;
        // Starts on the recommended list, then makes that child load its first page through its
        // own onLoad and markReady.
        hasData();
        recListView.onLoad();
        recListView.markReady();
    }

    public void setClickListener(OnClickListener clickListener) {
        backButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    @Override
    public void markReady() {
        super.markReady();
    }

    /**
     * Only changes visibility: the recommended list is shown, the other lists are hidden and the
     * empty tip is gone.
     */
    private void hasData() {
        recListView.setVisibility(VISIBLE);
        resultList.setVisibility(INVISIBLE);
        historyList.setVisibility(INVISIBLE);
        emptyTip.setVisibility(GONE);
    }

    /**
     * Leaves the empty tip as it was, since the search callbacks set it.
     */
    private void showSearchResults() {
        recListView.setVisibility(INVISIBLE);
        resultList.setVisibility(VISIBLE);
        historyList.setVisibility(INVISIBLE);
    }

    /**
     * The history list is shown only when stored history has entries. With none, it keeps its
     * earlier visibility while the other lists are hidden.
     */
    private void showHistory() {
        recListView.setVisibility(INVISIBLE);
        resultList.setVisibility(INVISIBLE);
        emptyTip.setVisibility(GONE);
        ArrayList<String> arr = searchHistory.getSearchHistory();
        if (arr != null && arr.size() > 0) {
            historyAdapter.setItems(arr);
            historyList.setVisibility(VISIBLE);
        }
    }

    /**
     * 请求下一页的数据
     */
    private void loadMore() {
        // loading3 drops a scroll-triggered request while another search or page is in flight. The
        // next page starts at results.size(), for example offset 15 after a first page of 15.
        if (!loading3) {
            loading3 = true;
            AudioAccoSearchListView.requestSearch(loadMoreCallback, keyword, results.size(), 15);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ((CyvoZoBaseActivity) getContext()).onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        String word = historyAdapter.getItem(position);
        if (!TextUtils.isEmpty(word)) {
            headView.setText(word);
            search(word, true);
            // 稍后隐藏软键盘
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    KeyboardUtils.hideSoftInput((Activity) getContext(), getWindowToken());
                }
            }, 500L);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Hides the keyboard when the touch falls outside the head view. Exceptions, for example
        // from the Activity cast, are swallowed so the touch is still dispatched.
        try {
            if (!UserViewHelper.isTouchInsideView(ev, headView)) {
                KeyboardUtils.hideSoftInput((Activity) getContext(), super.getWindowToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs for every intercepted touch, inside or outside the header. doSearch only clears the
        // search box focus.
        headView.doSearch();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging needs all three conditions: scrolling stopped, the final row visible, and hasMore
        // still true.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (hasMore) {
                    loadMore();
                }
            }
        }
    }

    /**
     * Sends one search request for range items from offset start, with both numbers sent as
     * decimal strings. handler receives the response typed as a BeanResponse of
     * AccompanyListModel, and the request is subscribed at once.
     */
    public static void requestSearch(HttpCallback<BeanResponse<AccompanyListModel>> handler, String keyword, int start,
                                     int range) {
        RequestAccompanySearchParam dao = new RequestAccompanySearchParam();
        dao.keyword = keyword;
        dao.start = String.valueOf(start);
        dao.count = String.valueOf(range);

        BeanResponse<AccompanyListModel> rsp = new BeanResponse<AccompanyListModel>(AccompanyListModel.class);
        HttpRequests.send(dao, rsp, handler, (byte) 0).subscribe();
    }

    @URLBuilder.RequestConfig(name = "ACCOMPAYN_SEARCH", builder = InkeDefaultURLBuilder.class)
    static class RequestAccompanySearchParam extends ParamEntity {
        public String keyword;

        public String start;

        public String count;

    }

    /**
     * 根据结果总数更新是否还有更多
     *
     * @param total 搜索结果的总数
     */
    private void updateHasMore(int total) {
        // hasMore turns false once the loaded count reaches the server total and is never set true
        // here. For example, with a total of 32, 15 or 30 rows keep it true and 32 rows clear it.
        if (results.size() >= total) {
            hasMore = false;
        }
    }


    /**
     * 搜索回调方法，负责把搜索的结果和数据刷到内容上，或者提示
     */
    private HttpCallback<BeanResponse<AccompanyListModel>> searchCallback = new HttpCallback() {

        @Override
        public void onSuccess(BaseResponse rsp) {
            handleSearchResult((BeanResponse<AccompanyListModel>) rsp);
        }

        // Replaces, rather than extends, the shown results with the first page.
        public void handleSearchResult(BeanResponse<AccompanyListModel> rsp) {
            loading3 = false;
            // A failed or missing response shows the failure text and empties the list. A response
            // without data empties it without any text.
            if (rsp == null || !rsp.success) {
                emptyTip.setText(R.string.audio_acco_search_fail);
                emptyTip.setVisibility(VISIBLE);
                clearResults();
                return;
            }
            AccompanyListModel dataModel = rsp.getData();
            if (dataModel == null) {
                clearResults();
                return;
            }
            total = dataModel.total;
            if (CollectionUtils.isEmpty(dataModel.results)) {
                clearResults();
                // clearResults has just set hasMore true. With a total of 0 this sets it back to
                // false, since 0 >= 0.
                updateHasMore(total);
                emptyTip.setText(R.string.audio_acco_search_empty);
                emptyTip.setVisibility(View.VISIBLE);
            } else {
                emptyTip.setVisibility(View.GONE);
                // The response list becomes the list that loadMoreCallback extends, so the next
                // page offset counts these rows.
                results = dataModel.results;
                resultAdapter.setItems(results);
                updateHasMore(total);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            loading3 = false;
            emptyTip.setText(R.string.audio_acco_search_fail);
            emptyTip.setVisibility(VISIBLE);
            clearResults();
        }

    };

    /**
     * 加载更多页面的回调函数，用于处理上拉请求下一页的数据
     */
    private HttpCallback<BeanResponse<AccompanyListModel>> loadMoreCallback =
            new HttpCallback() {

                @Override
                public void onSuccess(BaseResponse rsp) {
                    handleMoreResult((BeanResponse<AccompanyListModel>) rsp);
                }

                // Appends a page. Failures and missing data are ignored, leaving the shown rows
                // and hasMore untouched apart from clearing loading3.
                public void handleMoreResult(BeanResponse<AccompanyListModel> response) {
                    loading3 = false;
                    if (response == null || !response.success) {
                        return;
                    }
                    AccompanyListModel dataModel = response.getData();
                    if (dataModel == null) {
                        return;
                    }
                    total = dataModel.total;
                    if (CollectionUtils.isEmpty(dataModel.results)) {
                        updateHasMore(total);
                    } else {
                        results.addAll(dataModel.results);
                        resultAdapter.notifyDataSetChanged();
                        updateHasMore(total);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    loading3 = false;
                }
            };

    /**
     * The keyword is stored first because delayedSearch reads it when it runs, so only the latest
     * text is searched.
     */
    private void search(String query, boolean saveToHistory) {
        keyword = query;
        if (!TextUtils.isEmpty(query)) {
            // While a request is in flight, the search is pushed back by 1000 ms. Each new call
            // restarts that wait, so a burst of typing sends one request 1000 ms after the last
            // change.
            if (loading3) {
                searchHandler.removeCallbacks(delayedSearch);
                searchHandler.postDelayed(delayedSearch, 1000);
                if (saveToHistory) {
                    searchHistory.addSearchWord(query);
                }
            } else {
                if (saveToHistory) {
                    searchHistory.addSearchWord(query);
                }
                // With nothing in flight, the search runs on the next pass of the view's own
                // message queue.
                post(delayedSearch);
                showSearchResults();
            }
        } else {
            // An empty query cancels a pending search from both queues, since it may have been
            // posted on either. The shown list is left as is.
            searchHandler.removeCallbacks(delayedSearch);
            removeCallbacks(delayedSearch);
        }
    }

    private void resetHasMore() {
        hasMore = true;
    }

    private void clearResults() {
        if (results != null) {
            results.clear();
        }
        resultAdapter.notifyDataSetChanged();
        hasMore = true;
    }

    @Override
    public void onSearch(String query) {
        search(query, true);
    }

    @Override
    public void onFocusChange() {
        showHistory();
    }

    @Override
    public void onEachWordSearch(String word) {
        search(word, false);
    }

    @Override
    public void onDeleteClick() {
        hasData();
    }

    private Runnable delayedSearch = new Runnable() {

        @Override
        public void run() {
            // Each fresh search restarts paging from offset 0 and sets loading3, so scroll paging
            // waits for this response.
            resetHasMore();
            recListView.setVisibility(INVISIBLE);
            resultList.setVisibility(VISIBLE);
            loading3 = true;
            requestSearch(searchCallback, keyword, 0, 15);
        }
    };

    private AudioAccoRecListView recListView;
    private TextView emptyTip;

}
