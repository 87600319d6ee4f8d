/*
 * Hosts the follow-search screen. It reads the launch extras, passes type and the history flag to
 * a FollowFragment through its arguments, and sends each search to a SearchPresenter that the
 * fragment also holds. The activity is subscribed to the default EventBus from onCreate to
 * onDestroy, and a type 1 screen closes when a ReservedEventE arrives.
 */
package com.quavatro.cyvozo.business.user.follow.ui;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.follow.presenter.SearchPresenter;
import com.quavatro.cyvozo.business.user.follow.ui.fragment.FollowFragment;
import com.quavatro.cyvozo.common.audio.KeyboardUtils;
import com.quavatro.cyvozo.common.widget.base.BaseSearchActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.mechanism.event.ReservedEventE;

import de.greenrobot.event.EventBus;

/**
 * 关注搜索
 */
public class FollowActivity extends BaseSearchActivity {
    private FollowFragment fragment;
    /**
     * The same instance is handed to the fragment in createDefaultFragment, so searches started
     * here reach that fragment's list.
     */
    private SearchPresenter presenter = new SearchPresenter();
    /**
     * Holds the keyword passed in by the launcher and is written back into the search box on every
     * resume. If the extra is absent this is null, and the box shows empty text.
     */
    private String keyword2 = "";
    private int type;
    private boolean saveSearchHistory;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_follow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Extras are read before super.onCreate, so type and saveSearchHistory are already set
            // whenever createDefaultFragment copies them into the fragment's arguments.
            type = intent.getIntExtra("type", 0);
            keyword2 = intent.getStringExtra("keyword");
            saveSearchHistory = intent.getBooleanExtra("save_search_history", false);
            super.onCreate(savedInstanceState);
            // Registering only when not yet registered keeps a single subscription, which
            // onDestroy removes.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            KeyboardUtils.showSoftInput4(this, searchEdit);
        }
    }

    @Override
    public CyvoZoBaseFragment createDefaultFragment() {
        fragment = new FollowFragment(presenter);
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putBoolean("save_search_history", saveSearchHistory);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchEdit.setText(keyword2);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each posted ReservedEventE. Only a type 1 screen
     * finishes; other types ignore the event.
     */
    public void onEventMainThread(ReservedEventE event) {
        if (event != null) {
            if (type == 1) {
                finish();
            }
        }
    }

    @Override
    public String getSearchHint() {
        return getResources().getString(R.string.userhome_searchfollow_hint);
    }

    @Override
    public void doSearch() {
        // Searches use the inherited keyword, not keyword2, and do nothing until
        // createDefaultFragment has built the fragment.
        if (fragment != null && presenter != null) {
            presenter.search(keyword);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
