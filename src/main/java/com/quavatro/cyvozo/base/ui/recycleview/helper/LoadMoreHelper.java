/*
 * Adds paged loading to a RecyclerView that shows a shared list of ListItem rows. attach replaces
 * every scroll listener with one that, when the list is scrolled far enough, appends a loading row
 * to the list and asks the LoadMoreImpl for the current page. The caller then reports the result
 * through onLoadSuccess or onLoadFailed; after 100 ms either one clears the loading flag and
 * removes the row, and success also advances the page. The loading flag, page number, row
 * positions and saved grid span lookup are the state shared between the listener and these
 * callbacks.
 */
package com.quavatro.cyvozo.base.ui.recycleview.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.other.LoadMoreGate;
import com.quavatro.cyvozo.base.ui.recycleview.other.LoadMoreImpl;
import com.quavatro.cyvozo.base.ui.recycleview.other.LoadMoreScrollListener;

import java.util.List;

/**
 * 处理loadmore
 */
public class LoadMoreHelper {

    /**
     * The position last passed to onLoadMore; removeLoadingItem removes the row at this index.
     */
    private int loadMorePosition;
    /**
     * Index of the loading row while it is in the list; a grid gives it a whole row.
     */
    private int loadingPosition = -1;
    /**
     * Read by the scroll listener through isLoading and written by showLoading and the posted
     * runnables; while true, further loads are held back by the listener.
     */
    private volatile boolean loading;

    private boolean enabled = true;
    private LoadMoreGate loadMoreGate;
    /**
     * Page asked for next: reset to startPage on attach, advanced only on success, so after a
     * first successful load of page 1 the next request is page 2.
     */
    private int page;
    private int startPage = 1;
    private GridLayoutManager.SpanSizeLookup savedSpanSizeLookup;
    /**
     * The same list the adapter shows; rows are added to and removed from it directly.
     */
    List<? super ListItem> items;
    private RecyclerView recyclerView;
    private LoadMoreImpl loadMoreImpl;
    InkeBaseRecyclerAdapter adapter;
    private Context context;

    private LoadMoreHelper(Context context, RecyclerView targetList, LoadMoreImpl loadMoreImpl, List<? super ListItem> data, InkeBaseRecyclerAdapter ada) {
        this.context = context;
        this.recyclerView = targetList;
        this.loadMoreImpl = loadMoreImpl;
        this.items = data;
        adapter = ada;
        page = startPage;
    }

    public static LoadMoreHelper create(Context context, RecyclerView targetList, LoadMoreImpl loadMoreImpl, List<? super ListItem> data, InkeBaseRecyclerAdapter adapter) {
        if (targetList == null) {
            // A null target list is refused at once, before any listener could be attached.
            throw new IllegalAccessError("can't create a loadMoreHelper by null target!");
        }
        return new LoadMoreHelper(context, targetList, loadMoreImpl, data, adapter);
    }


    public void attach() {
        // Removes all scroll listeners on the list, not only ones added earlier by this helper.
        recyclerView.clearOnScrollListeners();
        if (isEnabled()) {
            page = startPage;
            // Column count handed to the scroll listener; 1 for a linear layout.
            int spanSize = 1;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                spanSize = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            } else if (manager instanceof StaggeredGridLayoutManager) {
                spanSize = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            }
            final int loadingSpan = spanSize;
            recyclerView.addOnScrollListener(new LoadMoreScrollListener(spanSize) {
                @Override
                public boolean isLoadMoreEnabled() {
                    // When a gate is set, it alone decides whether more may load.
                    return loadMoreGate == null ? super.isLoadMoreEnabled() : loadMoreGate.canLoadMore();
                }

                @Override
                public boolean isLoading() {
                    return loading;
                }

                @Override
                public void showLoading() {

                    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        // Saved so removeLoadingItem can put the grid's own lookup back.
                        savedSpanSizeLookup = layoutManager.getSpanSizeLookup();
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // 加载中的条目占满一整行
                                return (position == loadingPosition) ? loadingSpan : 1;
                            }
                        });
                    }
                    if (loadMoreImpl != null) {
                        if (items != null) {
                            loading = true;
                            // The row's text depends on connectivity: a please-wait message when a
                            // network is available, a network-error message otherwise.
                            String msg = isNetworkAvailable(context) ? "正在加载，请稍候…" : "当前网络异常,请检查网络";
                            // The list size before the append is the index the new row will have.
                            loadingPosition = items.size();
                            // Integer.MAX_VALUE is the view type that
                            // BaseRecyclerAdapter.createHolder inflates as its loading-more row.
                            items.add(new ListItem(Integer.MAX_VALUE, msg));
                        }

                    }
                }

                @Override
                public void onLoadMore(int position) {
                    loadMorePosition = position;
                    if (loadMoreImpl != null) {
                        loadMoreImpl.onLoadMore(page, loadMorePosition);
                    }
                }
            });
        }

    }

    /**
     * loadMore 成功
     */
    public void onLoadSuccess() {
        // The 100 ms delay runs the cleanup on the list's UI thread after the caller's own
        // updates.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                removeLoadingItem();
                page++;
            }
        }, 100);
    }

    /**
     * load 失败
     */
    public void onLoadFailed() {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                removeLoadingItem();
            }
        }, 100);
    }

    private void removeLoadingItem() {
        if (loadMoreImpl != null && adapter != null && items != null) {
            // Skips position 0 and any position past the end, leaving the list unchanged.
            if (loadMorePosition < items.size() && loadMorePosition != 0) {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    // The grid's span lookup is restored only when a row is actually removed.
                    layoutManager.setSpanSizeLookup(savedSpanSizeLookup);
                }
                items.remove(loadMorePosition);
                adapter.notifyItemRemoved(loadMorePosition);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean mIsEnable) {
        enabled = mIsEnable;
    }


    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // False when no network is active or the active one is unavailable.
        return info != null && info.isAvailable();
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
