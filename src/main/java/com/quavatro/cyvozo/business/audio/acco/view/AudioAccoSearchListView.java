/*
 * Runs the accompaniment search screen, switching between three panels: a recommended list, the
 * search history and paged results. Typing, submitting or tapping a history word goes through
 * search. search stores the keyword, may record it in history, and schedules delayedSearch, which
 * fetches the first 15 results. Scrolling the results to the bottom fetches 15 more, starting at
 * the current count. Both request callbacks share the loading, hasMore, total and results fields.
 * onLoad creates every child view and adapter, so it must run before the other methods.
 */
package com.quavatro.cyvozo.business.audio.acco.view;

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
import com.quavatro.cyvozo.base.utils.ResourceHelper;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.acco.view.cell.AudioAccoSearchCell;
import com.quavatro.cyvozo.business.audio.acco.view.cell.AudioSearchHistoryCell;
import com.quavatro.cyvozo.business.room.acco.model.manager.SearchHistory;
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
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AudioAccoSearchListView extends CyvoZoBaseView implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, FindFriendHeadView.OnSearchListener, SearchFriendHeadView.OnEachWordSearchListener, SearchFriendHeadView.OnEditFocusListener, SearchFriendHeadView.OnDeleteClickListener {

    private AudioSearchAccoHeadView headView;
    private TextView cancelButton;
    private ImageButton backButton;
    private AudioAccoRecListView recView;
    private ListView resultList;
    private ReflectiveListAdapter<AccoModel> resultAdapter;
    /**
     * Backing list for the results. A fresh search replaces it with the reply's list, while
     * load-more appends to it.
     */
    private ArrayList<AccoModel> results = null;
    private SearchHistory historyStore;
    /**
     * The current keyword. Both load-more and delayedSearch read it when they run.
     */
    private String keyword = "";
    /**
     * True while a request is in flight. It blocks load-more and makes search wait one second
     * instead of firing at once.
     */
    private boolean loading = false;
    /**
     * Whether another page may exist. It is cleared once the result count reaches total, and set
     * again at each new search or clear.
     */
    private boolean hasMore = true;
    private ReflectiveListAdapter<String> historyAdapter;
    private ListView historyList;
    private TextView emptyText;
    /**
     * Total count from the last reply that carried data, and -1 until then.
     */
    private int total = -1;

    public AudioAccoSearchListView(Context context) {
        super(context);
    }

    public AudioAccoSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the back id acts here, calling the host activity's back handling. The context must be a
     * CyvoZoBaseActivity, or the cast throws.
     */
    static final void onClickHandler(AudioAccoSearchListView object, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.back:
                ((CyvoZoBaseActivity) object.getContext()).onBackPressed();
                break;
        }
    }

    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
        // One handler shared by every instance, bound to the looper of the thread that first loads
        // the class. It carries the one-second delayed searches.
        searchHandler = new Handler();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AudioAccoSearchListView.java", AudioAccoSearchListView.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.acco.view.AudioAccoSearchListView", "android.view.View", "", "", "void"), 195);
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] objects = new Object[]{this, v, joinPoint};
        // Clicks pass to RoomVisitorAspect's around advice, which runs onClickHandler through the
        // closure if it proceeds.
        aspect.aroundOnClick(new AudioAccoSearchListViewClosure(objects).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.audio_acco_search);
        recView = (AudioAccoRecListView) findViewById(R.id.audio_acco_rec_list_view);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        headView = (AudioSearchAccoHeadView) findViewById(R.id.head_view);
        headView.setOnSearchListener(this);
        headView.setEachWordSearchListener(this);
        headView.setOnFoucsChangeListener(this);
        headView.setOnSearchDeleteButtonClick(this);
        headView.setHint(ResourceHelper.getString(R.string.acco_main_search_hint));
        resultList = (ListView) findViewById(R.id.lv_acco_search);
        resultList.setOnScrollListener(this);
        emptyText = (TextView) findViewById(R.id.txt_search_empty);
        resultAdapter = new ReflectiveListAdapter<>(AudioAccoSearchCell.class);
        resultList.setAdapter(resultAdapter);
        results = new ArrayList<>();
        resultAdapter.setItems(results);
        historyList = (ListView) findViewById(R.id.lv_acco_history);
        historyList.setOnItemClickListener(this);
        historyAdapter = new ReflectiveListAdapter<>(AudioSearchHistoryCell.class);
        historyList.setAdapter(historyAdapter);
        historyStore = new SearchHistory("acc.search.history");
        hasMore = true;
        // The recommended list is shown first, and is loaded and shown before any search.
        showRecView();
        recView.onLoad();
        recView.onShow();
    }

    /**
     * Replaces the back and cancel handlers set in onLoad, so it works only after onLoad. The
     * dialog uses it to dismiss itself.
     */
    public void setClickListener(OnClickListener listener) {
        this.backButton.setOnClickListener(listener);
        this.cancelButton.setOnClickListener(listener);
    }

    public void onShow() {
        super.onShow();
    }

    private void showRecView() {
        recView.setVisibility(VISIBLE);
        resultList.setVisibility(INVISIBLE);
        historyList.setVisibility(INVISIBLE);
        emptyText.setVisibility(GONE);
    }

    /**
     * Leaves the empty-result text as the last reply set it.
     */
    private void showResultView() {
        recView.setVisibility(INVISIBLE);
        resultList.setVisibility(VISIBLE);
        historyList.setVisibility(INVISIBLE);
    }

    private void showHistoryView() {
        recView.setVisibility(INVISIBLE);
        resultList.setVisibility(INVISIBLE);
        emptyText.setVisibility(GONE);
        ArrayList<String> words = this.historyStore.getSearchHistory();
        // With no saved words, the history panel stays hidden, so none of the three panels is
        // visible.
        if (words != null && words.size() > 0) {
            this.historyAdapter.setItems(words);
            this.historyList.setVisibility(VISIBLE);
        }
    }

    private void loadMore() {
        if (!this.loading) {
            this.loading = true;
            // Asks for 15 rows starting at the number already held. For example, with 30 results
            // the request uses start 30 and count 15.
            requestSearch(this.loadMoreCallback, this.keyword, this.results.size(), 15);
        }
    }

    /**
     * Sends a keyword search with start and count as strings and subscribes at once. The reply is
     * parsed as AccompanyListModel and passed to handler.
     */
    public static void requestSearch(HttpCallback<ObjectResponse<AccompanyListModel>> handler, String keyword, int start, int count) {
        RequestAccompanySearchParam request = new RequestAccompanySearchParam();
        request.keyword = keyword;
        request.start = String.valueOf(start);
        request.count = String.valueOf(count);
        ObjectResponse<AccompanyListModel> rsp = new ObjectResponse<>(AccompanyListModel.class);
        HttpRequester.request(request, rsp, handler, (byte) 0).subscribe();
    }

    private HttpCallback<ObjectResponse<AccompanyListModel>> searchCallback = new HttpCallback<ObjectResponse<AccompanyListModel>>() {

        @Override
        public void onSuccess(ObjectResponse<AccompanyListModel> rsp) {
            handleSearchResult(rsp);
        }

        void handleSearchResult(ObjectResponse<AccompanyListModel> rsp) {
            // loading is cleared first, so every path lets the next search or page go through.
            loading = false;

            // A null or unsuccessful reply shows the failure text and empties the list.
            if (rsp == null || !rsp.success) {
                emptyText.setText(R.string.audio_acco_search_fail);
                emptyText.setVisibility(VISIBLE);
                clearResults();
            } else {

                AccompanyListModel data = rsp.getData();
                if (data == null) {
                    clearResults();
                } else {
                    total = data.total;
                    if (CollectionUtils.isEmpty(data.results)) {
                        clearResults();
                        // With no rows, results is now empty, so hasMore turns false only if total
                        // is 0 or less.
                        updateHasMore(total);
                        emptyText.setText(R.string.audio_acco_search_empty);
                        emptyText.setVisibility(VISIBLE);
                    } else {
                        emptyText.setVisibility(GONE);
                        // The reply's list replaces results, so later pages append to this list.
                        results = data.results;
                        resultAdapter.setItems(results);
                        updateHasMore(total);
                    }
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            loading = false;
            emptyText.setText(R.string.audio_acco_search_fail);
            emptyText.setVisibility(VISIBLE);
            clearResults();
        }
    };

    private HttpCallback<ObjectResponse<AccompanyListModel>> loadMoreCallback = new HttpCallback<ObjectResponse<AccompanyListModel>>() {

        @Override
        public void onSuccess(ObjectResponse<AccompanyListModel> rsp) {
            handleLoadMoreResult(rsp);
        }

        void handleLoadMoreResult(ObjectResponse<AccompanyListModel> rsp) {
            // Load-more never changes the empty text. A failed or empty page leaves the current
            // rows as they are.
            loading = false;

            if (rsp != null && rsp.success) {
                AccompanyListModel data = rsp.getData();
                if (data != null) {

                    total = data.total;

                    if (CollectionUtils.isEmpty(data.results)) {
                        updateHasMore(total);
                    } else {
                        // New rows are appended and the adapter redrawn. For example, 15 rows plus
                        // a page of 15 gives 30, and with a total of 30 hasMore turns false.
                        results.addAll(data.results);
                        resultAdapter.notifyDataSetChanged();
                        updateHasMore(total);
                    }
                }
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // Only loading is cleared, so the next scroll to the bottom requests the same start
            // again.
            loading = false;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // Only the history list has this item listener, so the item is always a saved search word.
        String word = this.historyAdapter.getItem(position);
        if (!TextUtils.isEmpty(word)) {
            this.headView.setText(word);
            search(word, true);
            // The keyboard is hidden 500 ms later, after the field has been filled and the search
            // started.
            postDelayed(new Runnable() {
                public void run() {
                    KeyboardUtils.hideKeyboard((Activity) AudioAccoSearchListView.this.getContext(), AudioAccoSearchListView.this.getWindowToken());
                }
            }, 500);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // A touch outside the head view hides the keyboard. A failure here is only logged.
            if (!CommonUtils.isTouchInsideView(ev, this.headView)) {
                KeyboardUtils.hideKeyboard((Activity) getContext(), getWindowToken());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Every intercepted touch, even one inside the head view, clears the search field's focus.
        // Returning super's answer lets the children still receive the touch.
        this.headView.performSearch();
        return super.onInterceptTouchEvent(ev);
    }

    private static final Handler searchHandler;

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Uses the same bottom test as the recommended list, plus hasMore, so no request is made
        // once all rows are loaded.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && this.hasMore) {
            loadMore();
        }
    }

    private void updateHasMore(int total) {
        // Compares with the total field, which both callbacks set just before calling. For
        // example, 15 results against a total of 40 keeps hasMore, while 40 against 40 clears it.
        if (results.size() >= this.total) {
            hasMore = false;
        }
    }

    /**
     * An empty keyword cancels pending searches on both the shared handler and this view's own
     * queue, but keeps the current results.
     */
    private void search(String keyword, boolean saveHistory) {
        this.keyword = keyword;
        if (!TextUtils.isEmpty(keyword)) {
            if (this.loading) {
                // While a request runs, the search waits one second, and each new call restarts
                // that wait. Because delayedSearch reads the keyword when it fires, fast typing
                // sends only the last keyword.
                searchHandler.removeCallbacks(this.delayedSearch);
                searchHandler.postDelayed(this.delayedSearch, 1000);
                if (saveHistory) {
                    this.historyStore.addSearchWord(this.keyword);
                }
            } else {
                if (saveHistory) {
                    this.historyStore.addSearchWord(this.keyword);
                }
                // The request runs on a later pass of this view's message queue, while the result
                // panel is shown now.
                post(this.delayedSearch);
                showResultView();
            }
        } else {
            searchHandler.removeCallbacks(this.delayedSearch);
            removeCallbacks(this.delayedSearch);
        }
    }

    /**
     * Fetches the first page for whatever keyword is current when it fires, not the one it was
     * posted with.
     */
    private Runnable delayedSearch = new Runnable() {
        public void run() {
            AudioAccoSearchListView.this.resetHasMore();
            recView.setVisibility(INVISIBLE);
            resultList.setVisibility(VISIBLE);
            // loading is set before the request, so scrolling and new searches treat it as in
            // flight.
            AudioAccoSearchListView.this.loading = true;
            AudioAccoSearchListView.requestSearch(AudioAccoSearchListView.this.searchCallback, AudioAccoSearchListView.this.keyword, 0, 15);
        }
    };

    private void resetHasMore() {
        this.hasMore = true;
    }

    /**
     * hasMore is set to true here, so a caller that must end paging calls updateHasMore after
     * clearing.
     */
    private void clearResults() {
        if (this.results != null) {
            this.results.clear();
        }
        this.resultAdapter.notifyDataSetChanged();
        hasMore = true;
    }

    public void onSearch(String keyWord) {
        search(keyWord, true);
    }

    /**
     * Each word typed searches at once, like the search key.
     */
    @Override
    public void onEachWordSearch(String text) {
        // Each change is also saved to history, unlike onWordChanged, which searches without
        // saving.
        search(text, true);
    }

    public void onEditFocus() {
        showHistoryView();
    }

    public void onWordChanged(String key) {
        search(key, false);
    }

    public void onDeleteClick() {
        // Clearing the text with the delete button returns to the recommended list.
        showRecView();
    }

    /**
     * Request parameters for the search endpoint. The annotation names the URL key and the builder
     * used to form the address, and the three fields are sent as strings.
     */
    @RequestAnnotations.ApiEndpoint(urlKey = "ACCOMPAYN_SEARCH", builder = InkeDefaultURLBuilder.class)
    static class RequestAccompanySearchParam extends ParamEntity {
        public String count;
        public String keyword;
        public String start;
    }
}
