/*
 * Shows a paged list of accompaniment items, which an AccoListPresenter fills through the
 * AccoDataSink callbacks setData and appendData. Each time the view is shown it asks the presenter
 * for the latest data. When scrolling stops with the last row visible, it asks for another page.
 * Three dispatcher messages only redraw the rows already held and do not reload. Listeners are
 * removed when the view is detached and registered again when it is attached.
 */
package com.quavatro.cyvozo.business.audio.acco.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.business.audio.acco.view.cell.AudioAccoSearchCell;
import com.quavatro.cyvozo.business.room.acco.list.AccoListPresenter;
import com.quavatro.cyvozo.business.room.acco.ui.AccoDataSink;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;

import java.util.List;

public class AudioAccoRecListView extends CyvoZoBaseView implements AbsListView.OnScrollListener, AccoDataSink<AccoModel> {

    protected ListView listView;
    protected ReflectiveListAdapter<AccoModel> adapter;
    protected AccoListPresenter presenter;
    protected TextView emptyView;

    /**
     * Each of the three handlers ignores the message contents and forwards to an overridable
     * refresh hook.
     */
    private MessageListener accoUpdateHandler = new MessageListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            refreshOnUpdate();
        }
    };

    private MessageListener accoStatusHandler = new MessageListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            refreshOnStatus();
        }
    };

    private MessageListener accoRefreshHandler = new MessageListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            refreshOnRefresh();
        }
    };

    public AudioAccoRecListView(Context context) {
        super(context);
        initView();
    }

    public AudioAccoRecListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {

        setContentView(R.layout.audio_rec_acco_list_view);
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.empty_view);

        emptyView.setText("");

        // The adapter builds rows from the class that getCellClass returns, so a subclass can
        // change the row type before any data arrives.
        adapter = new ReflectiveListAdapter<AccoModel>(getCellClass());
        listView.setAdapter(adapter);

        listView.setOnScrollListener(this);

        // init presenter
        presenter = new AccoListPresenter(this);

        // Register listeners
        registerListeners();
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshData();
    }

    @Override
    public void setData(List<AccoModel> dataList) {
        adapter.setItems(dataList);

        // The empty state is read from the adapter after the new items are set, so an empty list
        // shows the empty view and a non-empty one hides it.
        if (adapter.isEmpty()) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    @Override
    public void appendData(List<AccoModel> dataList) {
        // Appending leaves the empty view as it was.
        adapter.addItems(dataList);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when scrolling has come to rest and the last row is visible. For example,
        // with 20 rows the last visible position must be 19.
        if (scrollState != SCROLL_STATE_IDLE || view.getLastVisiblePosition() != view.getCount() - 1) {
            return;
        }

        // load next page
        loadNextPage();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void loadNextPage() {
        // The next page is requested through the presenter's loadPrevious.
        presenter.loadPrevious();
    }

    protected void refreshData() {
        // Called from onShow, so the list is fetched again through loadLatest each time the view
        // is shown.
        presenter.loadLatest();
    }

    /**
     * Override the method to return cell class
     */
    protected Class<?> getCellClass() {
        // The default row type is the search cell. Subclasses override this to use a different
        // cell class.
        return AudioAccoSearchCell.class;
    }

    /**
     * Register listeners to refresh when needed
     */
    private void registerListeners() {

        // Message ids 3007, 3008 and 3012 go to the status, refresh and update hooks.
        MessageDispatcher.getInstance().register(3007, accoStatusHandler);
        MessageDispatcher.getInstance().register(3008, accoRefreshHandler);
        MessageDispatcher.getInstance().register(3012, accoUpdateHandler);
    }

    /**
     * Unregister listeners
     */
    private void unregisterListeners() {
        MessageDispatcher.getInstance().unregister(3007, accoStatusHandler);
        MessageDispatcher.getInstance().unregister(3008, accoRefreshHandler);
        MessageDispatcher.getInstance().unregister(3012, accoUpdateHandler);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the listeners here stops dispatcher messages from reaching a view that has left
        // the window. A later re-attach registers them again.
        unregisterListeners();
    }

    protected int getEmptyTipResId() {
        return R.string.acco_tab_mine_empty;
    }

    /**
     * All three refresh hooks only redraw the rows already in the adapter. Subclasses can override
     * them to reload instead.
     */
    protected void refreshOnUpdate() {
        adapter.notifyDataSetChanged();
    }

    protected void refreshOnStatus() {
        adapter.notifyDataSetChanged();
    }

    protected void refreshOnRefresh() {
        adapter.notifyDataSetChanged();
    }
}
