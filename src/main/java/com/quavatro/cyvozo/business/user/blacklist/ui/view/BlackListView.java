/*
 * Screen that lists blacklisted users, loaded in pages of pageSize (100) through BlackManager.
 * onLoad inflates the layout and binds the views and listeners. Each onResume then fetches from
 * offset 0 and replaces the contents of the shared users list. When scrolling stops on the last
 * row while hasMore is set, a Handler message starts a load-more that appends the next page,
 * starting at the adapter's row count. A long press confirms and sends a remove request. The
 * remove callback or a BlackListEvent then drops the row at selectedPosition, and a tap opens that
 * user's home page.
 */
package com.quavatro.cyvozo.business.user.blacklist.ui.view;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackListEvent;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackListModel;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.business.user.blacklist.ui.adapter.BlackListAdapter;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.event.StateEvent;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * @className BlackListView
 * @declare 黑名单业务
 */
public class BlackListView extends CyvoZoBaseView implements View.OnClickListener, AbsListView.OnScrollListener,
                                                             AdapterView.OnItemClickListener, AdapterView
                                                                     .OnItemLongClickListener {

    private final static String TAG = BlackListView.class.getSimpleName();
    /**
     * 黑名单列表
     */
    private ListView listView;
    /**
     * 空黑名单提示图片
     */
    private ImageView emptyImage;
    /**
     * 空黑名单提示文字
     */
    private TextView emptyText;
    /**
     * 加载黑名单时显示等待动画
     */
    private ProgressBar loadingBar;
    /**
     * 黑名单列表适配器
     */
    BlackListAdapter adapter;
    /**
     * 标题栏
     */
    private GlobalTitleBar titleBar;
    /**
     * 初次加载黑名单
     */
    private boolean firstLoad = true;

    // 偏移量，从第几条开始拉取
    private int offset = 0;
    // 每页最大值
    private int pageSize = 100;

    /**
     * The adapter is built on this same instance, so adds and removals here show after
     * notifyDataSetChanged.
     */
    private ArrayList<UserModel> users = new ArrayList<>();

    /**
     * These strings are read once per view instance, when it is constructed.
     */
    private final String tipTitle = AppContexts.getString4(R.string.global_tip);
    private final String removeTipMessage = AppContexts.getString4(R.string.black_list_remove_tip);
    private final String cancelLabel = AppContexts.getString4(R.string.global_cancel);
    private final String removeLabel = AppContexts.getString4(R.string.black_list_remove);
    private final String longClickHint = AppContexts.getString4(R.string.black_list_longclick);

    /**
     * Set only when a page returns at least pageSize rows and cleared on an empty page; a short
     * non-empty page leaves it unchanged.
     */
    private boolean hasMore = false;
    /**
     * Number of rows shown after the last refreshList call.
     */
    private int shownCount = 0;
    /**
     * True while a load-more request is waiting for its response.
     */
    private boolean loadingMore = false;
    /**
     * Posting a message defers the load-more request out of the scroll callback to a later
     * main-loop pass.
     */
    private Handler loadMoreHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            hasData();
        }
    };

    // 获取黑名单列表回调
    private HttpCallback loadCallback = new HttpCallback() {
        @Override
        public void onSuccess(final BaseHttpResponse response) {
            onListResponse((BeanResponse<BlackListModel>) response);
        }

        @Override
        public void onFail(int code, String msg) {
            // On failure the spinner hides and refreshList still runs, creating the adapter if
            // needed so the empty-state views can show.
            loadingBar.setVisibility(View.INVISIBLE);
            refreshList();
        }

        public void onListResponse(BeanResponse<BlackListModel> rsp) {
            if (rsp != null) {
                BlackListModel resultModel = rsp.getResultEntity();

                // Only dm_error 0 counts as success; other results leave the list and the spinner
                // as they were.
                if (resultModel != null && resultModel.dm_error == 0) {

                    ArrayList<UserModel> temp = (ArrayList<UserModel>) resultModel.getUser();
                    if (CollectionUtils.isEmpty(temp)) {
                        hasMore = false;
                        // An empty page clears the list, so refreshList then shows the empty-state
                        // views.
                        users.clear();
                    } else {
                        // The long-press hint toast shows once per view instance, on the first
                        // non-empty load.
                        if (firstLoad) {
                            firstLoad = false;
                            ToastUtil.show(longClickHint);
                        }
                        // For example, 100 rows with pageSize 100 turn load-more on, while 37 rows
                        // leave hasMore as it was.
                        if (temp.size() >= pageSize) {
                            hasMore = true;
                        }
                        // The list is replaced rather than appended to, because every onResume
                        // reloads from offset 0.
                        users.clear();
                        users.addAll(temp);
                    }
                    // 刷新UI
                    refreshList();
                    loadingBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    // 加载更多回调
    private HttpCallback loadMoreCallback = new HttpCallback() {
        @Override
        public void onSuccess(final BaseHttpResponse response) {
            // Cleared before parsing, so another load-more can start even if this response is
            // unusable.
            loadingMore = false;
            onMoreResponse((BeanResponse<BlackListModel>) response);
        }

        @Override
        public void onFail(int code, String msg) {
            loadingMore = false;
        }

        public void onMoreResponse(BeanResponse<BlackListModel> rsp) {
            if (rsp != null) {
                BlackListModel resultModel = rsp.getResultEntity();

                if (resultModel != null && resultModel.dm_error == 0) {

                    ArrayList<UserModel> temp = (ArrayList<UserModel>) resultModel.getUser();
                    if (CollectionUtils.isEmpty(temp)) {
                        // An empty page stops further paging and leaves the rows as they are.
                        hasMore = false;
                    } else {
                        if (temp.size() >= pageSize) {
                            hasMore = true;
                        }
                        // Appended rows extend the same list the adapter reads.
                        users.addAll(temp);
                        // 刷新UI
                        refreshList();
                    }
                }
            }
        }
    };
    // 移除黑名单回调
    private HttpCallback removeCallback = new HttpCallback() {
        @Override
        public void onSuccess(final BaseHttpResponse response) {
            onRemoveResponse((BeanResponse<BaseModel>) response);
        }

        @Override
        public void onFail(int code, String msg) {
            // 移出失败
            EventBus.getDefault().post(new StateEvent(4));
        }

        public void onRemoveResponse(BeanResponse<BaseModel> rsp) {
            if (rsp != null) {
                BaseModel model = rsp.getResultEntity();
                if (model != null && model.dm_error == 0) {
                    // 移出成功,刷新数据
                    EventBus.getDefault().post(new StateEvent(3));
                    // The bounds check skips the removal when selectedPosition no longer indexes a
                    // row.
                    if (users != null && selectedPosition >= 0 && selectedPosition < users.size()) {
                        users.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                        updateEmptyState();
                    }
                }
            }
        }
    };
    /**
     * Index of the row last confirmed for removal, read by removeCallback and onEventMainThread.
     */
    private int selectedPosition = 0;

    /**
     * constructor
     */
    public BlackListView(Context context) {
        super(context);
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // The first call builds the adapter over users and attaches it; later calls reuse it.
        if (adapter == null) {
            adapter = new BlackListAdapter(users, getContext());
            listView.setAdapter(adapter);
        } else {
            // Scrolls to the last row shown before this refresh, so appended rows appear below it.
            // For example, with shownCount 100 and 200 rows, the selection moves to index 99. On
            // the first refresh, last is -1 and nothing moves.
            int last = Math.min(shownCount, adapter.getCount()) - 1;
            if (last >= 0) {
                listView.setSelection(last);
            }
            adapter.setBlacklist(users);
            adapter.notifyDataSetChanged();
        }
        // Stored so the next refresh knows where the previous rows ended.
        shownCount = users.size();
        updateEmptyState();
    }

    /**
     * Before the adapter exists, neither branch runs and the empty views keep their layout
     * visibility.
     */
    private void updateEmptyState() {
        // Shows the empty views when the adapter has no rows and hides them otherwise.
        if (adapter != null && adapter.getCount() <= 0) {
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else if (adapter != null) {
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView#onLoad()
     */
    @Override
    public void onLoad() {
        super.onLoad();

        // The fields bound below are used by every callback and by refreshList.
        setContentView(R.layout.activity_black_list);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);

        titleBar.setTitle(AppContexts.getString4(R.string.settings_balck_list));
        titleBar.setVisibleTitleBarView(View.GONE);
        titleBar.setStyle(0);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });

        // The guard avoids registering the same subscriber twice, which EventBus reports as an
        // error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        emptyImage = (ImageView) findViewById(R.id.null_blacklist);
        emptyText = (TextView) findViewById(R.id.null_text);
        loadingBar = (ProgressBar) findViewById(R.id.progress_loading);
        listView = (ListView) findViewById(R.id.blacklist_listview);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Each resume requests from offset, which stays 0, so returning to the screen replaces the
     * shown rows.
     */
    @Override
    public void onResume() {
        // 获取当前黑名单列表
        BlackManager.getInstance().queryBlackList(offset, pageSize, loadCallback).subscribe();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The cast throws if the context is not a CyvoZoBaseActivity; the catch prints the
                // exception instead of crashing.
                try {
                    ((CyvoZoBaseActivity) getContext()).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    protected void hasData() {
        // loadingMore allows only one load-more request at a time; the next start is the number of
        // rows already loaded. For example, 100 loaded rows request start 100, count 100.
        if (adapter != null && !loadingMore) {
            loadingMore = true;
            BlackManager.getInstance().queryBlackList(adapter.getCount(), pageSize, loadMoreCallback).subscribe();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Fast repeated taps on the list are ignored.
        if (!ClickFilter.isFastClick(parent)) {
            if (users.get(position) != null) {
                DMGT.openOtherUserHome(getContext(), users.get(position).id);
            }
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        DialogUtils.showAlertDialogCancelable(getContext(), tipTitle, removeTipMessage, cancelLabel, removeLabel, new InkeAlertDialog.OnAlertButtonClickListener() {

            @Override
            public void onConfirm(InkeAlertDialog dialog) {
                ArrayList<Integer> ids = new ArrayList<>();
                if (position >= 0 && position < users.size()) {
                    if (users.get(position) != null) {
                        ids.add(users.get(position).id);
                    }
                }
                BlackManager.getInstance().popoutBlack(ids, removeCallback).subscribe();

                // Records the row so the success callback and BlackListEvent know which one to
                // drop.
                selectedPosition = position;

                dialog.cancel();
            }

            @Override
            public void onCancel(InkeAlertDialog dialog) {
                dialog.cancel();
            }
        });
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Pages only when scrolling stops with the last row visible and more rows may exist.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                loadMoreHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 黑名单变化，移除用户
     */
    public void onEventMainThread(BlackListEvent event) {

        // Removes the row at selectedPosition, the one set by the last confirmed long press.
        if (event.isSuccess() && users != null && selectedPosition >= 0 && selectedPosition < users.size()) {
            users.remove(selectedPosition);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters from EventBus and clears pending load-more messages, so neither reaches the
        // view after it leaves the window.
        EventBus.getDefault().unregister(this);
        if (loadMoreHandler != null) {
            loadMoreHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

}
