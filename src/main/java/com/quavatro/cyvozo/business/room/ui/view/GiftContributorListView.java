/*
 * Shows a paged list of gift contributors for the user id passed as the view parameter, over a
 * day, week or overall period chosen by listType. init builds the list, footer and optional
 * header, then calls refresh. refresh reloads the header and requests the first 20 items through
 * ContributionCallback. Scrolling near the end or tapping the footer requests more from offset
 * contributions.size() through AppendCallback, which appends instead of replacing. Both callbacks
 * share isLoading, canLoadMore, the footer cell and the page loader, which prepareRequest sets
 * before every request. All request subscriptions go into one CompositeSubscription, which is
 * unsubscribed when the view leaves the window.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.ui.adapter.GiftContributorAdapter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.cell.GetMoreCell;
import com.quavatro.cyvozo.common.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.cyvozo.common.widget.refreshlistview.RefreshableListView;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.account.contribution.list.ContributeListCtrl;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

import java.util.ArrayList;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class GiftContributorListView extends CyvoZoBaseView implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, RefreshableListView.OnUpdateListener {

	private PullToRefreshListView listView;
	private GetMoreCell footerCell;
	private GiftContributorAdapter adapter;

	private ArrayList<GiftContributorModel> contributions;

	private ContributionCallback contributionCallback = new ContributionCallback();
	private AppendCallback appendCallback = new AppendCallback();

	private boolean canLoadMore = true; //是否可以加载更多
	private boolean isLoading = false; //是否正在加载

	/**
	 * Period code: 1 requests "day", 2 "week", 3 "all". Any other value also requests "all" but
	 * shows the generic empty message.
	 */
	private int listType;
	private boolean isSelf = false;

	private CompositeSubscription subscriptions;

	private GiftContributorListHeader header;

	/**
	 * Stays 0 when nobody is logged in, and is sent with every list request.
	 */
	private int currentUserId;
	private int targetUserId;
	/**
	 * A value of -1 means no pull-to-refresh has been accepted yet, so the first one is never
	 * throttled.
	 */
	private long lastRefreshTime = -1;

	/**
	 * Receives the model's button value on every response whose model is non-null.
	 */
	private ButtonListener buttonListener;

	private View emptyLayout;

	public GiftContributorListView(Context context, int listType) {
		super(context);
		this.listType = listType;
	}

	public GiftContributorListView(Context context) {
		super(context);
	}

	public GiftContributorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init() {
		super.init();
		this.setContentView(R.layout.gift_contributor_list);
		this.subscriptions = new CompositeSubscription();

		this.createPageLoader((ViewGroup) findViewById(R.id.container));
		// The view parameter's data must read as an integer, or Integer.parseInt throws
		// NumberFormatException here.
		this.targetUserId = Integer.parseInt(getViewParam().data.toString());
		if (UserManager.getInstance().isLoggedIn()) {
			UserModel userModel = UserManager.getInstance().getCurrentUser();
			if (userModel != null) {
				currentUserId = userModel.id;
				if (currentUserId == this.targetUserId) {
					isSelf = true;
				}
			}
		}
		this.listView = (PullToRefreshListView) findViewById(R.id.listview);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(this);
		this.listView.setOnUpdateTask(this);
		this.footerCell = new GetMoreCell(this.getContext());
		// The footer starts attached but hidden. updateFooterState later removes it at the end of
		// the data and re-adds it when a full page arrives.
		this.listView.addFooterView(footerCell);
		this.footerCell.setVisibility(View.GONE);
		this.adapter = getAdapter();
		this.listView.setAdapter(this.adapter);
		this.contributions = new ArrayList<GiftContributorModel>();
		this.adapter.setItems(this.contributions);
		if (shouldShowHeader()) {
			this.header = new GiftContributorListHeader(getContext(), this.listType);
			// Passing false makes the header row not selectable, so it never reaches onItemClick
			// as a selected row.
			this.listView.addHeaderView(header, null, false);
		}
		this.emptyLayout = findViewById(R.id.empty_layout);
		this.canLoadMore = true;
		// Its host (RoomGiftContributorListView) calls only init: the list loads then.
		refresh();
	}

	/**
	 * The context must be an Activity, or this cast throws ClassCastException. Subclasses may
	 * supply their own adapter.
	 */
	protected GiftContributorAdapter getAdapter() {
		return new GiftContributorAdapter((Activity) getContext());
	}

	/**
	 * Subclasses can return false to drop the header, and then refresh loads only the list.
	 */
	protected boolean shouldShowHeader() {
		return true;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (header != null) {
			header.loadContribution(targetUserId);
		}
		// Always restarts from offset 0 with ContributionCallback, whose addContributions clears
		// the held items first.
		requestContributions(contributionCallback, 0, 20);
	}

	private void hideEmptyView() {
		pageLoader.hide();
	}

	/**
	 * The add argument is the size of the latest page. 7 items means the last page: the footer is
	 * removed and loading more stops. 20 items re-adds the footer if it is missing.
	 */
	private void updateFooterState(int add) {
		if (add < 20) {
			footerCell.setVisibility(View.GONE);
			listView.removeFooterView(footerCell);
			canLoadMore = false;
		} else {
			if (listView.getFooterViewsCount() < 1) {
				listView.addFooterView(footerCell);
				footerCell.setVisibility(View.VISIBLE);
			}
		}
		if (isEmpty()) {
			pageLoader.showEmpty(R.drawable.empty_gift, getFailureTip());
		}
	}

	private boolean isEmpty() {
		return CollectionUtils.isEmpty(contributions);
	}

	/**
	 * Picks the empty-list message by period and by whether the viewer is looking at their own
	 * list.
	 */
	private String getFailureTip() {
		String tip;
		switch (listType) {
		case 1:
			if (isSelf) {
				tip = ResourceUtils.getString(R.string.room_contributor_contributors_empty_day_my);
			} else {
				tip = ResourceUtils.getString(R.string.room_contributor_contributors_empty_day);
			}
			break;
		case 2:
			if (isSelf) {
				tip = ResourceUtils.getString(R.string.room_contributor_contributors_empty_week_my);
			} else {
				tip = ResourceUtils.getString(R.string.room_contributor_contributors_empty_week);
			}
			break;
		case 3:
			if (isSelf) {
				tip = ResourceUtils.getString(R.string.room_contributor_contributors_empty_total_my);
			} else {
				tip = ResourceUtils.getString(R.string.room_contributor_contributors_empty_total);
			}
			break;
		default:
			tip = ResourceUtils.getString(R.string.room_contributor_contributors_empty);
			break;
		}
		return tip;
	}

	/**
	 * The offset is the number of items already held, so after 40 items the next request starts at
	 * 40. The isLoading check stops a second load from overlapping one in flight.
	 */
	private void loadMore() {
		if (!isLoading) {
			requestContributions(appendCallback, contributions.size(), 20);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view == footerCell) {
			if (canLoadMore) {
				loadMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads when scrolling stops with fewer than 20 rows past the last visible one. With 45
		// rows and the last visible at 30, the gap is 15, so it loads. The count includes header
		// and footer rows.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getCount() - view.getLastVisiblePosition() < 20
				&& canLoadMore) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onUpdateStart() {

	}

	@Override
	public void onUpdate() {
		// ignore pull-to-refresh requests arriving within a second of the last one
		long cMillis = System.currentTimeMillis();
		// A throttled pull only closes the spinner. An accepted one posts refresh to run later on
		// this view's message queue.
		if (-1 != lastRefreshTime && (Math.abs(cMillis - lastRefreshTime) < 1000)) {
			listView.onRefreshComplete();
			return;
		}
		lastRefreshTime = cMillis;
		post(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	@Override
	public void onUpdateEnd() {
	}

	/**
	 * startPage is an item offset, either 0 or contributions.size(), not a page number.
	 * prepareRequest runs first so isLoading is already true before the request is subscribed.
	 */
	private void requestContributions(ContributionCallback callback, int startPage, int pageSize) {
		callback.prepareRequest();
		Subscription sub;
		switch (listType) {
		case 1:
			sub = ContributeListCtrl.getContributionList(callback, targetUserId, startPage, pageSize, currentUserId, "day")
					.subscribe();
			break;
		case 2:
			sub = ContributeListCtrl.getContributionList(callback, targetUserId, startPage, pageSize, currentUserId, "week")
					.subscribe();
			break;
		case 3:
			sub = ContributeListCtrl.getContributionList(callback, targetUserId, startPage, pageSize, currentUserId,
					"all").subscribe();
			break;
		default:
			sub = ContributeListCtrl.getContributionList(callback, targetUserId, startPage, pageSize, currentUserId,
					"all").subscribe();
			break;
		}
		// Kept so that onDetachedFromWindow can cancel requests still in flight.
		subscriptions.add(sub);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (subscriptions != null) {
			subscriptions.unsubscribe();
		}
	}

	public void setButtonListener(ButtonListener pButtonListener) {
		this.buttonListener = pButtonListener;
	}

	public interface ButtonListener {

		void onButtonClick(int status);
	}

	/**
	 * Handles a first page, or a page that replaces the list. AppendCallback reuses all of this
	 * except addContributions.
	 */
	private class ContributionCallback implements HttpCallback {

		@Override
		public void onSuccess(BaseHttpResponse base) {
			ObjectResponse<GiftContributorListModel> result = (ObjectResponse<GiftContributorListModel>) base;
			handleResult(result);
		}

		@Override
		public void onFail(int error, String msg) {
			isLoading = false;
			listView.onRefreshComplete();
			if (isEmpty()) {
				pageLoader.showError();
				footerCell.setVisibility(View.GONE);
			} else {
				footerCell.setVisibility(View.VISIBLE);
				footerCell.showTitle();
				footerCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));

			}
		}

		protected void prepareRequest() {
			isLoading = true;
			// Reset to true so that a later footer tap or scroll can load again even after an
			// earlier short page ended the list.
			canLoadMore = true;
			if (isEmpty()) {
				pageLoader.showLoading();
				footerCell.setVisibility(View.GONE);
			} else {
				footerCell.setVisibility(View.VISIBLE);
				footerCell.showLoading();
			}

		}

		public void handleResult(ObjectResponse<GiftContributorListModel> result) {
			// With no data, this only clears the loading state. The page loader keeps whatever
			// prepareRequest showed.
			if (result == null || result.getData() == null) {
				isLoading = false;
				listView.onRefreshComplete();
				return;
			}
			GiftContributorListModel contributionListModel = result.getData();
			listView.onRefreshComplete();
			// isEmpty here reflects the list before this response's items are added.
			if (isEmpty()) {
				hideEmptyView();
				footerCell.setVisibility(View.GONE);
			} else {
				footerCell.showTitle();
				footerCell.setTitle(ResourceUtils.getString(R.string.global_more));

			}
			if (contributionListModel == null) {
				if (isEmpty()) {
					pageLoader.showEmpty(R.drawable.empty_gift, getFailureTip());
				} else {
					footerCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
				}
				return;
			}

			if (GiftContributorListView.this.buttonListener != null) {
				GiftContributorListView.this.buttonListener.onButtonClick(contributionListModel.button);
			}

			if (contributionListModel.contributions == null) {
				if (isEmpty()) {
					hideEmptyView();
					pageLoader.showEmpty(R.drawable.empty_gift, getFailureTip());
				} else {
					footerCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
				}
				isLoading = false;
				return;
			}

			footerCell.setVisibility(View.VISIBLE);
			// An open_all of 1 swaps the list for emptyLayout, keeps the held items and skips the
			// footer update.
			if (contributionListModel.open_all == 1) {
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				addContributions(contributionListModel);
				// Passes the size of the returned page, not the running total, so a short page
				// ends loading.
				updateFooterState(contributionListModel.contributions.size());
			}

			isLoading = false;

		}

		/**
		 * Replaces the held items, which suits refresh from offset 0.
		 */
		protected void addContributions(GiftContributorListModel contributionListModel) {
			contributions.clear();
			contributions.addAll(contributionListModel.contributions);

			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Keeps the existing items and adds the new page after them, for loads from offset
	 * contributions.size().
	 */
	private class AppendCallback extends ContributionCallback {

		@Override
		protected void addContributions(GiftContributorListModel contributionListModel) {
			contributions.addAll(contributionListModel.contributions);
			adapter.notifyDataSetChanged();
		}

	}

}
