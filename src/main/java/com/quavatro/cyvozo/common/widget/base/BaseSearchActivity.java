/*
 * A search screen base. onCreate sets the layout, finds the search bar views, adds an initial
 * fragment chosen by the "from" extra, runs the initExtras hook, binds listeners and registers on
 * EventBus. Typing, the IME search action, Enter, the search button and bus events all feed
 * scheduleSearch, which debounces for 500 ms before calling the subclass's doSearch. Enter, the
 * IME action and submit events also call onSearchSubmitted. onDestroy drops pending searches, the
 * text watcher and the bus registration.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.search.event.SearchKeywordEvent;
import com.quavatro.cyvozo.business.user.search.ui.SearchActivity;
import com.quavatro.cyvozo.business.user.search.ui.fragment.SearchResultFragment;
import com.quavatro.cyvozo.common.audio.KeyboardUtils;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import de.greenrobot.event.EventBus;

public abstract class BaseSearchActivity extends CyvoZoBaseActivity implements TextWatcher,
        View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {

    private static final String LOG_TAG = SearchActivity.class.getSimpleName();

    protected EditText searchEdit;

    protected TextView searchButton;

    protected ImageView deleteButton;

    protected ImageView backButton;

    protected TextView cancelButton;

    protected View headerView;

    /**
     * Trimmed text of the edit box, refreshed on every text change; doSearch reads it.
     */
    protected String keyword;

    /**
     * Read from the "from" intent extra. "dynamic_at_friend" selects the search result fragment in
     * initViews.
     */
    protected String from;

    /**
     * Created with the activity, so scheduled searches run on the main thread.
     */
    protected Handler handler = new Handler();

    protected boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: initViews looks up views by id in this layout, so an overriding layout
        // needs the same ids.
        setContentLayout();

        initViews();

        initExtras();

        bindListeners();

        // The check keeps the activity from registering twice when a subclass has already
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void setContentLayout() {
        setContentView(R.layout.activity_search);
    }

    private void initViews() {
        headerView = findViewById(R.id.ly_search_head);
        // Focus goes to the header so the edit box does not take it, and raise the keyboard, when
        // the screen opens.
        headerView.setFocusable(true);
        headerView.setFocusableInTouchMode(true);
        headerView.requestFocus();
        searchEdit = (EditText) findViewById(R.id.edit);
        searchEdit.setHint(getSearchHint());
        searchButton = (TextView) findViewById(R.id.btn_search);
        deleteButton = (ImageView) findViewById(R.id.btn_del);
        // Hidden until text exists; afterTextChanged toggles it.
        deleteButton.setVisibility(View.GONE);
        backButton = (ImageView) findViewById(R.id.back);
        cancelButton = (TextView) findViewById(com.quavatro.cyvozo.common.R.id.btn_cancel);

        Intent intent = getIntent();
        if (intent != null)
            from = intent.getStringExtra("from");

        // The "dynamic_at_friend" source always gets a result fragment. Any other source gets
        // createDefaultFragment, which adds nothing unless a subclass overrides it.
        CyvoZoBaseFragment fragment = null;
        if ("dynamic_at_friend".equals(from)) {
            fragment = createSearchFragment();
        } else {
            fragment = createDefaultFragment();
        }

        if (null != fragment) {
            // Commit allowing state loss does not throw after state is saved, but such a
            // transaction can be lost on restore.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    public CyvoZoBaseFragment createDefaultFragment() {
        return null;
    }

    /**
     * Starts with an empty keyword; results follow later searches.
     */
    public CyvoZoBaseFragment createSearchFragment() {
        CyvoZoBaseFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", "dynamic_at_friend");
        bundle.putString("keyword", "");
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Swaps the container's content; a null fragment is ignored.
     */
    public void showFragment(CyvoZoBaseFragment fragment) {
        if (null != fragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Hook that runs after views and the initial fragment exist and before listeners are bound.
     */
    protected void initExtras() {
    }

    protected void bindListeners() {
        searchEdit.addTextChangedListener(this);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setOnKeyListener(this);
        searchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke reschedules the search, so only the last edit in a 500 ms burst triggers
        // doSearch.
        keyword = searchEdit.getText().toString().trim();
        if (keyword != null) {
            scheduleSearch();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Blank text hides the clear button and any other text shows it.
        if (StringUtils.isBlank(s.toString())) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the action so the IME does not also handle it.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideSoftInput(this);
            scheduleSearch();
            onSearchSubmitted();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both key down and up of Enter are consumed, but only up acts, so one press searches
        // once.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hideSoftInput(this);
                scheduleSearch();
                onSearchSubmitted();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                hideSoftInput(this);
                finish();
                break;
            case com.quavatro.cyvozo.common.R.id.btn_cancel:
                hideSoftInput(this);
                finish();
                break;
            case R.id.btn_del:
                // Clearing the text fires onTextChanged, which schedules a search with an empty
                // keyword.
                searchEdit.setText("");
                v.setVisibility(View.GONE);
                showSoftInput(this, searchEdit);
                break;
            case R.id.btn_search:
                // The search button only schedules a search; unlike Enter it does not call
                // onSearchSubmitted.
                scheduleSearch();
                break;
            default:
                break;
        }
    }

    /**
     * Debounce: any pending run is cancelled, then a new one is posted. Example: keys at 0 ms and
     * 300 ms give a single doSearch at 800 ms.
     */
    public void scheduleSearch() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doSearch();
            }
        }, 500);
    }

    /**
     * Called on the main thread 500 ms after the last scheduleSearch.
     */
    public abstract void doSearch();

    /**
     * Hook for an explicit submit, from Enter, the IME action or a SearchSubmitEvent.
     */
    protected void onSearchSubmitted() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchEdit != null) {
            searchEdit.removeTextChangedListener(this);
        }

        // Clearing pending runs stops doSearch from firing after the activity is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // 点击其他区域隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press outside the search bar hides the keyboard and clears focus. The event still goes
        // on to super, so the touch is handled normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutsideView(headerView, ev)) {
                KeyboardUtils.hideSoftInput(this, searchEdit.getWindowToken());
                searchEdit.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the event position with the view's bounds in window coordinates. Points on an edge
     * count as outside, and a null view counts as inside, so the keyboard stays open.
     */
    private boolean isOutsideView(View v, MotionEvent event) {
        if (v != null) {
            boolean isOutside;
            int[] leftTop = {
                    0, 0
            };
            //获取view在窗口中的位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            isOutside = !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom);
            return isOutside;
        } else {
            return false;
        }
    }

    public void onEventMainThread(SearchKeywordEvent event) {
        if (!TextUtils.isEmpty(event.keyword) && searchEdit != null) {
            // Setting the text triggers onTextChanged and so a scheduled search; empty keywords
            // are ignored.
            searchEdit.setText(event.keyword);
        }
    }

    public void onEventMainThread(com.quavatro.cyvozo.business.user.search.event.SearchSubmitEvent event) {
        onSearchSubmitted();
    }

    /**
     * Read in initViews during onCreate, before initExtras, so it must not depend on extras.
     */
    public abstract String getSearchHint();
}
