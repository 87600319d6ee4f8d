/*
 * Shows the recommended accompaniment list and pages it through an AccoListPresenter. markReady
 * asks for the first page, and scrolling to the last row while idle asks for the next one. The
 * AccoListView callbacks split the work: setData replaces the rows and toggles the empty text,
 * while appendData only adds rows. Three MessageDispatcher listeners only redraw the adapter. They
 * are registered during construction and on attach, and removed on detach. Subclasses can swap the
 * row cell class and the refresh hooks.
 */
package com.quavatro.cyvozo.business.audio.playlist.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.business.audio.acco.view.cell.AudioAccoSearchCell;
import com.quavatro.cyvozo.business.room.acco.presenter.AccoListPresenter;
import com.quavatro.cyvozo.business.room.acco.view.AccoListView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;

import java.util.List;

public class AudioAccoRecListView extends CyvoZoBaseView implements AbsListView.OnScrollListener, AccoListView<AccoModel> {

    protected ListView listView;

    protected ReflectiveListAdapter<AccoModel> adapter; //伴奏列表的Adapter

    protected AccoListPresenter presenter;

    protected TextView emptyView;

    public AudioAccoRecListView(Context context) {
        super(context);
        initViews();
    }

    public AudioAccoRecListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Runs from both constructors. The listener fields are already assigned by then, because Java
     * runs field initializers before the constructor body, so registerListeners sees non-null
     * handlers.
     */
    private void initViews() {
        setContentView(R.layout.audio_rec_acco_list_view);
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.empty_view);
        emptyView.setText("暂无歌曲");
        // getCellClass is called during construction, so an override runs before the subclass's
        // own fields are initialized and must not rely on them.
        adapter = new ReflectiveListAdapter<>(getCellClass());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        presenter = new AccoListPresenter(this);
        registerListeners();
    }

    @Override
    public void onLoad() {
        super.onLoad();

    }

    /**
     * Loading starts only when the view is marked ready, not at construction.
     */
    @Override
    public void markReady() {
        super.markReady();
        loadData();
    }

    @Override
    public void setData(List<AccoModel> dataList) {
        adapter.setItems(dataList);
        // The adapter decides the empty text after setItems: an empty page shows it and any row
        // hides it. appendData leaves it as it is.
        if (adapter.isEmpty()) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    @Override
    public void appendData(List<AccoModel> dataList) {
        adapter.addItems(dataList);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Asks for the next page only when scrolling has stopped and the final row is on
            // screen. For example, with 20 rows the last visible position must be 19.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                loadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void loadMore() {
        presenter.loadNextPage();
    }

    /**
     * 加载第一页的数据
     */
    protected void loadData() {
        presenter.loadFirstPage();
    }

    protected Class<?> getCellClass() {
        return AudioAccoSearchCell.class;
    }

    /**
     * The three handlers ignore the message payload and only redraw the current rows through
     * overridable hooks.
     */
    private MessageListener songChangedHandler = new MessageListener() {
        @Override
        public void handleMessage(int id, int tag, int msgId, Object obj) {
            refreshAfterSongChange();
        }
    };

    private MessageListener favoriteChangedHandler = new MessageListener() {
        @Override
        public void handleMessage(int id, int tag, int msgId, Object obj) {
            hasData();
        }
    };

    private MessageListener removedHandler = new MessageListener() {
        @Override
        public void handleMessage(int id, int tag, int msgId, Object obj) {
            refreshAfterRemove();
        }
    };

    /**
     * Message ids 3007, 3008 and 3012 map to favoriteChangedHandler, removedHandler and
     * songChangedHandler. unregisterListeners must remove the same pairs.
     */
    private void registerListeners() {
        MessageDispatcher.getInstance().addListener(3007, favoriteChangedHandler);
        MessageDispatcher.getInstance().addListener(3008, removedHandler);
        MessageDispatcher.getInstance().addListener(3012, songChangedHandler);
    }

    private void unregisterListeners() {
        MessageDispatcher.getInstance().removeListener(3007, favoriteChangedHandler);
        MessageDispatcher.getInstance().removeListener(3008, removedHandler);
        MessageDispatcher.getInstance().removeListener(3012, songChangedHandler);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListeners();
    }

    protected int getEmptyTipResId() {
        return R.string.acco_tab_mine_empty;
    }

    protected void refreshAfterSongChange() {
        adapter.notifyDataSetChanged();
    }

    protected void hasData() {
        adapter.notifyDataSetChanged();
    }

    protected void refreshAfterRemove() {
        adapter.notifyDataSetChanged();
    }
}
