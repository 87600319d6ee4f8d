/*
 * Shows a home feed tab as a one-column recycler list with pull-to-refresh, a load-more footer and
 * a bottom spacer, and it is fed by a presenter through the HomeFeedView callbacks. The presenter
 * pushes pages through addItems, single cards through addItem, and the no-data state through
 * setNoDataView. Each time the list is rebuilt, a head model is added, and new cards go in at the
 * index from getInsertPosition. The scroll manager decides when to load more, and when scrolling
 * stops away from the top it drains queued cards from HomeFeedQueue. initView must run before
 * onCreate, because loadData uses the presenter that initView creates.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.main.home.model.HomeFeedQueue;
import com.quavatro.cyvozo.business.main.home.presenter.HomeContentPresenter;
import com.quavatro.cyvozo.business.main.home.paging.HomeFeedView;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomeContentAdapter;
import com.quavatro.cyvozo.business.main.home.ui.event.HomeFeedLoopConsumerEvent;
import com.quavatro.cyvozo.business.main.recommend.manager.RecyclerViewScrollManager;
import com.quavatro.cyvozo.business.main.ui.TabTopRefreshChecker;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.network.NetworkChangeEvent;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * Recommend Content View
 */
public class HomeContentView extends BaseTabView implements HomeFeedView {
  private FlingSpeedRecycleView recyclerView;
  private SafeGridLayoutManager layoutManager;
  private HomeContentPresenter feedPresenter;

  private InkePullToRefresh pullRefresh;

  private HomeContentAdapter adapter;
  private View contentView;

  private View networkErrorView;

  private HomeContentLoadMoreView loadMoreView;

  /**
   * Skips the refresh on the first onResume after creation; onDestroy sets it back to true.
   */
  private boolean firstResume = true;
  /**
   * Set by insertFeedHead and cleared by loadData; while it is set, getInsertPosition and
   * hasDataItems shift their counts by one to allow for the head model.
   */
  boolean feedHeadAdded = false;

  private RecyclerViewScrollManager scrollManager = new RecyclerViewScrollManager() {

    @Override
    public void onScrollBegin() {

    }

    // Checks run in order: no request already in flight, data present, footer not in finish state,
    // then a near-end check. For example, with 20 data items, a lastVisiblePosition of 16 or more
    // passes and 15 does not; position 0 never passes.
    @Override
    public boolean shouldLoadMore() {
      Logger.info("canLoadMore " + loadingMore);
      if (loadingMore) {
        return false;
      } else {
        if (adapter.getDataCount() <= 0) {
          Logger.info("canLoadMore getRealItemCount  <= 0 true");
          return false;
        } else if (loadMoreView.isFinishShown()) {
          Logger.info("canLoadMore isLoadFinish true");
          return false;
        } else {
          Logger.info("lastvisible position = " + lastVisiblePosition + "   " + adapter.getDataCount());
          if (lastVisiblePosition > 0 && lastVisiblePosition >= adapter.getDataCount() - 4) {
            // Returns true only when feedPresenter.isCacheEmpty() (the model is loading) is also true.
            // updateLoadMoreState shows the loading footer on the same flag.
            if (!feedPresenter.isCacheEmpty()) {
              Logger.info("canLoadMore hasMoreData true");
              return false;
            } else {
              Logger.info("canLoadMore back true");
              return true;
            }
          } else {
            Logger.info("mRecyclerViewScrollManager.lastVisiablePosition true ");
            return false;
          }
        }
      }
    }

    @Override
    public void onLoadMore() {
      Logger.info("loadMoreData ");
      loadMore();
    }

    @Override
    public void refreshOnIdle() {

    }

    // Queued cards are inserted only once scrolling is idle and the list is not at or near its top
    // as judged by isIdleCompatibleTop.
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      if (isIdle() && !isIdleCompatibleTop()) {
        insertCachedCards();
      }
    }

    @Override
    public boolean shouldRefreshOnIdle() {
      return false;
    }
  };

  public HomeContentView(Context context) {
    super(context);
  }

  public HomeContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void initView() {
    super.initView();

    setContentView(R.layout.layout_home_content);
    initPresenter();
    initViews();
  }

  private void initViews() {
    networkErrorView = findViewById(R.id.network_error);
    updateNetworkState();
    contentView = findViewById(R.id.view_content);
    initStateView((ViewGroup) contentView);

    recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
    recyclerView.setFlingSpeedY(0.7);
    recyclerView.setHasFixedSize(true);

    // With a span count of 1, getSpanSize2 supplies each row's span through the lookup below.
    layoutManager = new SafeGridLayoutManager(getContext(), 1);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return getSpanSize2(position);
      }
    });

    pullRefresh = (InkePullToRefresh) findViewById(R.id.pull_refresh);
    pullRefresh.setPtrHandler(new TabTopRefreshChecker(pullRefresh, 0) {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        Logger.info("onrefreshBegin.....");
        // Pull-to-refresh requests page type 1; loadData first clears feedHeadAdded and stops the
        // presenter's timer loop.
        loadData(1);
      }
    }) ;

    recyclerView.setLayoutManager(layoutManager);
    adapter = new HomeContentAdapter((Activity) getContext(), "home", "home",
        feedPresenter);
    recyclerView.setAdapter(adapter);

    loadMoreView = new HomeContentLoadMoreView(getContext(), "home");

    // Added before the spacer, so the load-more footer sits above it.
    adapter.addFooterView(loadMoreView);

    // spacer so the last items are not covered by the bottom tab bar
    View view = new View(getContext());
    view.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.inke_home_bottom_height)));
    adapter.addFooterView(view);

    recyclerView.addOnScrollListener(scrollManager);
  }

  private void initPresenter() {
    feedPresenter = new HomeContentPresenter(this);
  }

  /**
   * Returns 1 while the adapter is still null; otherwise the adapter's isHeader value is used
   * directly as the span size.
   */
  private int getSpanSize2(int position) {
    if (adapter == null) return 1;

    return adapter.isHeader(position);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    showLoading();
    // The first request uses page type 0, with the loading state shown until handleFirstPage or
    // setNoDataView hides it.
    loadData(0);
  }

  @Override
  public void onRefresh() {
    super.onRefresh();
    scrollToTopAndRefresh();
  }

  /**
   * Scrolls to the top and ends any pull-refresh still running; this method requests no data
   * itself.
   */
  private void scrollToTopAndRefresh() {
    if (recyclerView != null) {
      recyclerView.scrollToPosition(0);
      if (pullRefresh != null) {
        pullRefresh.refreshComplete();
      }
    }
  }

  /**
   * Every full reload goes through here, so the head model is added again by whichever callback
   * delivers the next data.
   */
  private void loadData(int type) {
    Logger.info("onRefreshData-----" + type);
    feedHeadAdded = false;
    feedPresenter.stopTimerLoop();
    feedPresenter.requestPageData(type);
  }

  /**
   * Set by loadMore and cleared in handleLoadMoreData; while it is true, shouldLoadMore returns
   * false so only one load-more request is in flight.
   */
  private boolean loadingMore = false;

  private void loadMore() {
    loadingMore = true;
    // Page type 2 is the load-more request; its result comes back through addItems with isLoadMore
    // true.
    feedPresenter.requestPageData(2);
  }

  public void showLoading() {
    stateViewHelper.showLoading();
  }

  private void hideLoading() {
    stateViewHelper.hideLoading();
  }

  /**
   * Leaves the adapter untouched and starts the pull-refresh instead, whose handler requests page
   * type 1.
   */
  @Override
  public void clearItems() {
    if (pullRefresh != null) {
      pullRefresh.autoRefresh();
    }
  }

  public void showNoDataFooter() {
    loadMoreView.showNoDataWithEmpty();
  }

  public void showContent() {
    stateViewHelper.showContent();
  }

  @Override
  public void addItems(ArrayList<RecyclerItemModel> inKeHolderModels, boolean isLoadMore) {
    if (isLoadMore) {
      handleLoadMoreData(inKeHolderModels);
    } else {
      handleFirstPage(inKeHolderModels);
    }
  }

  @Override
  public void addItem(RecyclerItemModel inKeHolderModel) {
    // Adds one card at the current insert position, and the head model first if this page has none
    // yet.
    Logger.info("insert view data " + inKeHolderModel);
    if (adapter == null || feedPresenter == null || inKeHolderModel == null) return;

    showContent();

    if (!feedHeadAdded) {
      // The adapter list is passed so the head goes straight into it; if it is null,
      // insertFeedHead gives the adapter a new list.
      insertFeedHead((ArrayList<RecyclerItemModel>) adapter.getItems());
      adapter.notifyDataSetChanged();
    }

    int insertPos = getInsertPosition();

    adapter.insertItem(inKeHolderModel, insertPos);
    updateLoadMoreState();
  }

  /**
   * Takes a batch from the HomeFeedQueue singleton and does nothing when the batch is empty.
   */
  private void insertCachedCards() {
    Logger.info("insert view datas ");
    ArrayList<RecyclerItemModel> scrollPreviousDatas = HomeFeedQueue.getInstance().drainBatch();
    if (CollectionUtils.isEmpty(scrollPreviousDatas)) return;

    Logger.info("insert view datas size= " + scrollPreviousDatas.size());

    showContent();

    if (!feedHeadAdded) {
      insertFeedHead((ArrayList<RecyclerItemModel>) adapter.getItems());
      adapter.notifyDataSetChanged();
    }

    int insertPos = getInsertPosition();
    // Writes into the adapter's own list and then notifies the exact range, so the rows animate in
    // instead of rebinding the whole list.
    adapter.getItems().addAll(insertPos, scrollPreviousDatas);
    adapter.notifyItemRangeInserted(insertPos, scrollPreviousDatas.size());

    updateLoadMoreState();
  }

  /**
   * Starts after the headers, one further when isCacheEmpty is true, and one further again when
   * the head is present. For example, with 1 header, isCacheEmpty true and the head added, cards
   * go in at index 3; with isCacheEmpty false and no head, at index 1.
   */
  public int getInsertPosition() {
    int insertPos = feedPresenter.isCacheEmpty() ? adapter.getHeaderSize() + 1 : adapter.getHeaderSize();

    insertPos = feedHeadAdded ? insertPos + 1 : insertPos;

    return insertPos;
  }

  /**
   * Hides the loading state, starts a refresh, then switches the footer to its no-data form.
   */
  @Override
  public void setNoDataView() {
    hideLoading();
    clearItems();
    showNoDataFooter();
  }

  /**
   * True only while scrolling is idle and the list is empty, cannot scroll up, or has a type 3 or
   * type 1 item as its first visible row.
   */
  @Override
  public boolean isEmpty() {
    if (recyclerView == null || !scrollManager.isIdle()) {
      Logger.info("isRecycleviewIdleTop false");
      return false;
    }

    Logger.info("isRecycleviewIdleTop ----");
    return adapter.getDataCount() == 0 || !recyclerView.canScrollVertically(-1)
        || isFirstItemFeedHead();
  }

  /**
   * Uses the scroll manager's firstVisiblePosition as an index into the adapter items; it returns
   * false when that index is past the end of the list.
   */
  private boolean isFirstItemFeedHead() {
    ArrayList<RecyclerItemModel> inKeHolderModels =
        (ArrayList<RecyclerItemModel>) adapter.getItems();
    Logger.info(
        "isFirstFeedHeadView =      " + scrollManager.firstVisiblePosition);
    if (CollectionUtils.isEmpty(inKeHolderModels) || scrollManager.firstVisiblePosition >=
        inKeHolderModels.size()) {
      return false;
    }

    RecyclerItemModel inKeHolderModel = inKeHolderModels.get(scrollManager.firstVisiblePosition);
    if (inKeHolderModel == null || (inKeHolderModel.getType() != 3
        && inKeHolderModel.getType() != 1)) {
      Logger.info("isFirstFeedHeadView = false  " + inKeHolderModel);
      return false;
    }

    Logger.info("isFirstFeedHeadView = true  " + inKeHolderModel.getType());
    return true;
  }

  /**
   * Same test as isEmpty, but it also accepts the row just above the first visible one, through
   * isSecondItemFeedHead.
   */
  public boolean isIdleCompatibleTop() {
    if (recyclerView == null || !scrollManager.isIdle()) {
      Logger.info("isRecycleviewIdelCompatibleTop false");
      return false;
    }

    Logger.info("isRecycleviewIdelCompatibleTop -----");

    return adapter.getDataCount() == 0 || !recyclerView.canScrollVertically(-1)
        || isFirstItemFeedHead() || isSecondItemFeedHead();
  }

  /**
   * Looks at the item one above the first visible row. When firstVisiblePosition is 0 or 1, the
   * index is 0 or less and the method returns true without checking anything.
   */
  private boolean isSecondItemFeedHead() {
    ArrayList<RecyclerItemModel> inKeHolderModels = (ArrayList<RecyclerItemModel>) adapter.getItems();
    int firstCompatibleFeedHeadView = scrollManager.firstVisiblePosition - 1;

    Logger.info(
        "isFirstCompatibleFeedHeadView = " + firstCompatibleFeedHeadView);
    if (firstCompatibleFeedHeadView > 0) {
      if (CollectionUtils.isEmpty(inKeHolderModels) || firstCompatibleFeedHeadView
          >= inKeHolderModels.size()) {
        return false;
      }
      RecyclerItemModel inKeHolderModel = inKeHolderModels.get(firstCompatibleFeedHeadView);
      if (inKeHolderModel == null || (inKeHolderModel.getType() != 3
          && inKeHolderModel.getType() != 1)) {
        Logger.info("isFirstFeedHeadView = false  " + inKeHolderModel);
        return false;
      }

      Logger.info("isFirstFeedHeadView = true  " + inKeHolderModel.getType());
      return true;
    }

    return true;
  }

  /**
   * Replaces the whole list. An empty page hides every footer state and then shows only the
   * no-data footer.
   */
  private void handleFirstPage(ArrayList<RecyclerItemModel> datas) {
    Logger.info("dealFirstPageData " + datas);
    hideLoading();
    if (CollectionUtils.isEmpty(datas)) {
      loadMoreView.hideAll();
      adapter.removeAllItems();
      showNoDataFooter();
    } else {
      showContent();

      adapter.removeAllItems();

      // The head goes into the incoming list before it is added, so it lands at index 0 or 1 of
      // the new page.
      insertFeedHead(datas);

      adapter.addItems(datas);
      updateLoadMoreState();
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * A null list is replaced by a new empty one that becomes the adapter's items. The index is
   * capped by the list size, so with isCacheEmpty true a 5-item list gets the head at index 1, and
   * an empty list at index 0.
   */
  private void insertFeedHead(ArrayList<RecyclerItemModel> datas) {
    Logger.info("insertFeedHead " + datas);
    if (datas == null) {
      datas = new ArrayList<>();
      adapter.setItems(datas);
    }

    RecyclerItemModel inKeHolderModel =
        new RecyclerItemModel(3, null);
    // When the cache is available, the head goes at index 1, or at index 0 if the list is
    // still empty.
    int index = Math.min(feedPresenter.isCacheEmpty() ? 1 : 0, datas.size());
    datas.add(index, inKeHolderModel);

    feedHeadAdded = true;
  }

  /**
   * An empty page while isCacheEmpty is true starts another load-more at once, so requests repeat
   * until data arrives or isCacheEmpty turns false.
   */
  private void handleLoadMoreData(ArrayList<RecyclerItemModel> datas) {
    loadingMore = false;
    if (CollectionUtils.isEmpty(datas)) {
      if (feedPresenter.isCacheEmpty()) {
        loadMore();
      }
    } else {
      adapter.addItems(datas);
    }

    updateLoadMoreState();
  }

  /**
   * While isCacheEmpty is true the footer offers load-more; otherwise it shows finish if real
   * cards exist, or no-data if none do.
   */
  private void updateLoadMoreState() {
    if (feedPresenter.isCacheEmpty()) {
      loadMoreView.showLoadMore();
    } else {

      if (hasDataItems()) {
        loadMoreView.showFinish();
      } else {
        loadMoreView.showNoData();
      }
    }
  }

  /**
   * Subtracts one slot each for isCacheEmpty and for the head. For example, 3 items with both set
   * leave 1, which gives true; 2 items leave 0, which gives false.
   */
  private boolean hasDataItems() {
    int realItemCount = adapter.getDataCount();
    realItemCount = feedPresenter.isCacheEmpty() ? realItemCount - 1 : realItemCount;
    realItemCount = feedHeadAdded ? realItemCount - 1 : realItemCount;
    return realItemCount > 0;
  }

  /**
   * Restarts the presenter's timer loop only if it is not already active.
   */
  public void onEventMainThread(HomeFeedLoopConsumerEvent event) {
    Logger.debug("HomeFeedLoopConsumerEvent =  " + this);
    if (!feedPresenter.isActive()) {
      feedPresenter.startTimerLoop();
    }
  }

  public void onEventMainThread(NetworkChangeEvent event) {
    updateNetworkState();
  }

  /**
   * Any network mode other than these two leaves the error view's visibility as it is.
   */
  protected void updateNetworkState() {
    if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
      if (networkErrorView.getVisibility() == GONE) {
        networkErrorView.setVisibility(VISIBLE);
      }
    } else if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
      networkErrorView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Each attach starts a refresh, and the view registers with EventBus once so the
    // onEventMainThread handlers receive events.
    clearItems();
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Refreshes on every resume except the first one after creation or destroy; this only scrolls
    // to the top and ends the pull-refresh.
    if (!firstResume) {
      Logger.info("onResume----- pullRefresh");
      onRefresh();
    }

    firstResume = false;
  }

  @Override
  public void onPause() {
    super.onPause();
    if (feedPresenter != null) {
      // Stops the presenter's running tasks while the tab is paused.
      feedPresenter.stopAllTasks();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    firstResume = true;
    if (feedPresenter != null) {
      feedPresenter.destroy();
      // After this the presenter is null; addItem and onPause check for that before using it.
      feedPresenter = null;
    }
  }
}
