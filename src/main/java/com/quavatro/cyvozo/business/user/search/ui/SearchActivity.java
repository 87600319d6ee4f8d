/*
 * Runs the user search screen: one search box plus either a default fragment or a tabbed result
 * fragment, picked by the current keyword. The launching intent's "IS_FROM_HALL" and "from" extras
 * set the inherited searching flag and from2. searching decides whether the keyboard starts hidden
 * or shown and whether the box takes focus on resume. doSearch swaps fragments through the
 * inherited showFragment. needReset makes a tab fragment reset to tab 0 the first time it is shown
 * after the default fragment; later keyword changes only update it in place.
 */
package com.quavatro.cyvozo.business.user.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.search.model.repository.SearchRepository;
import com.quavatro.cyvozo.business.user.search.ui.fragment.SearchFragment;
import com.quavatro.cyvozo.business.user.search.ui.fragment.SearchTabFragment;
import com.quavatro.cyvozo.common.audio.KeyboardUtils;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.widget.base.BaseSearchActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;

public class SearchActivity extends BaseSearchActivity {

    private SearchFragment searchFragment;
    private SearchTabFragment searchTabFragment;
    /**
     * Starts true so the first tabbed search resets to tab 0; it goes back to true whenever the
     * default fragment is shown again.
     */
    private boolean needReset = true;
    /**
     * Source tag from the intent's "from" extra; it is passed to the tab fragment and can force
     * tab mode.
     */
    private String from2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the entry animation before the window is built by super.onCreate.
        overridePendingTransition(R.anim.activity_open_fast, R.anim.empyt_anim);

        Intent intent = getIntent();
        // The searching flag is only overwritten when the extra is present; otherwise the
        // inherited default stays.
        if (intent != null && intent.hasExtra("IS_FROM_HALL")) {
            searching = intent.getBooleanExtra("IS_FROM_HALL", false);
        }

        if (intent != null) {
            from2 = intent.getStringExtra("from");
        }

        Window window = getWindow();
        if (window != null) {
            // From the hall, the keyboard stays hidden; otherwise the window pans and the keyboard
            // is forced visible. This is set before super.onCreate creates the content.
            window.setSoftInputMode(searching ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN :
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        super.onCreate(savedInstanceState);

        // searchEdit exists only after super.onCreate, so the listener must be attached here. It
        // lets the default fragment react whenever the box regains focus.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && searchFragment != null) {
                    searchFragment.onSearchEditFocused();
                }
            }
        });

        if (!searching) {
            KeyboardUtils.showSoftInput4(this, searchEdit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 500 ms delay reapplies focus after the resume work is done. onDestroy clears this
        // pending runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!searching) {
                    searchEdit.requestFocus();
                } else {
                    searchEdit.clearFocus();
                }
            }
        }, 500L);
    }

    @Override
    public CyvoZoBaseFragment createDefaultFragment() {
        // Each call builds a new SearchFragment and replaces the field, so the focus listener
        // always targets the fragment shown last.
        searchFragment = new SearchFragment();
        return searchFragment;
    }

    @Override
    public void doSearch() {
        CyvoZoBaseFragment fragment;
        //关键词为空且不来自动态@好友，显示历史记录
        if (!StringUtils.isBlank(keyword) || "dynamic_at_friend".equals(from2)) {
            if (searchTabFragment == null)
                searchTabFragment = SearchTabFragment.newInstance(from2, keyword);
            fragment = searchTabFragment;
        } else {
            fragment = createDefaultFragment();
            needReset = true;
        }
        // On reset, the tab fragment gets tab 0 and fresh arguments with reset_tab "1", then
        // needReset is cleared. Later searches skip showFragment and call updateKeyword instead.
        if (needReset) {
            if (null != fragment) {
                if (fragment instanceof SearchTabFragment) {
                    ((SearchTabFragment) fragment).setCurrentTab(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", from2);
                    bundle.putString("keyword", keyword);
                    bundle.putString("reset_tab", "1");
                    ((SearchTabFragment) fragment).setArguments(bundle);
                    needReset = false;
                }
            }

            showFragment(fragment);
        } else {
            if (fragment instanceof SearchTabFragment){
                searchTabFragment.updateKeyword(from2, keyword);
            }
        }
    }

    @Override
    protected void onSearchSubmitted() {
        super.onSearchSubmitted();
        // The keyword is stored in history only after the base class has handled the submission.
        SearchRepository.getInstance().saveSearchHistory(keyword);
    }

    @Override
    public String getSearchHint() {
        return getResources().getString(R.string.userhome_searchfriend_hint);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.empyt_anim, R.anim.activity_close_fast);
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard, then drops queued runnables, so the delayed focus call cannot touch
        // a destroyed view.
        this.initViews();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard using the decor view's window token, if a decor view exists. It then
     * adds FLAG_ALT_FOCUSABLE_IM, and any exception is printed and swallowed.
     */
    public void initViews() {
        try {
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            int flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            getWindow().addFlags(flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
