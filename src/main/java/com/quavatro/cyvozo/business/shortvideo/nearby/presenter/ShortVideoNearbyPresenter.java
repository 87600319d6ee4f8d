/*
 * Loads the nearby feed through ShortVideoNearbyModel using the current GeoLocation coordinates
 * and reports results to a ShortVideoNearbyCallback. refreshData requests from the beginning and
 * puts any static cachedFeeds in front of the fresh results; loadMoreData requests from nextStart
 * and drops new items whose uid matches one the view already holds. One loading flag makes the two
 * calls exclusive: while a request is in flight, further calls return at once. Responses are
 * processed on the computation scheduler and delivered on the main thread, and every subscription
 * is collected so that release can cancel it.
 */
package com.quavatro.cyvozo.business.shortvideo.nearby.presenter;

import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.nearby.entity.ShortVideoNearbyEntity;
import com.quavatro.cyvozo.business.shortvideo.nearby.model.ShortVideoNearbyModel;
import com.quavatro.cyvozo.business.shortvideo.nearby.model.ShortVideoNearbyModelImpl;
import com.quavatro.cyvozo.business.shortvideo.nearby.ui.ShortVideoNearbyCallback;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 同城
 */
public class ShortVideoNearbyPresenter {

	/**
	 * Offset for the next page, taken from the last successful response.
	 */
	private int nextStart;
	/**
	 * Changed only by a successful response; stays false until one arrives.
	 */
	private boolean hasMore = false;

	private ShortVideoNearbyModel model;
	private ShortVideoNearbyCallback view;

	/**
	 * Static and set from outside. refreshData puts its entries first and then clears it, so it is
	 * used by one refresh at most.
	 */
	public static List<FeedUserInfoModel> cachedFeeds;

	private CompositeSubscription subscriptions = new CompositeSubscription();
	/**
	 * Set before each request and cleared in handleEntity, onError or onCompleted, so either path
	 * unblocks the next call.
	 */
	private boolean loading = false;

	public ShortVideoNearbyPresenter(ShortVideoNearbyCallback shortVideoNearbyView) {
		this.view = shortVideoNearbyView;
		this.model = new ShortVideoNearbyModelImpl();
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {
		// A second call made while a request is running returns without doing anything.
		if (loading) {
			return;
		}
		loading = true;

		final String longitude = GeoLocation.getInstance().longitude;
		final String latitude = GeoLocation.getInstance().latitude;
		// The 0 stands where loadMoreData passes nextStart, so a refresh always starts from the
		// beginning.
		final Subscription subscription = model.requestNearby(latitude, longitude, 0, 20, null).observeOn(Schedulers.computation()).map(new Func1<ObjectResponse<ShortVideoNearbyEntity>, ShortVideoNearbyEntity>() {
			@Override
			public ShortVideoNearbyEntity call(ObjectResponse<ShortVideoNearbyEntity> shortVideoNearbyEntityObjectResponse) {

				ShortVideoNearbyEntity entity = null;
				// A null, failed or data-less response becomes a null entity, which handleEntity
				// reports with the generic error -1.
				if (shortVideoNearbyEntityObjectResponse != null && shortVideoNearbyEntityObjectResponse.isSuccess() && shortVideoNearbyEntityObjectResponse.getData() != null) {
					entity = shortVideoNearbyEntityObjectResponse.getData();
					// Removes cached items from the fresh list, as judged by the model's equals,
					// then builds a new list with the cached items first. For example, cached [A,
					// B] and fetched [B, C, D] give [A, B, C, D].
					if (!CollectionUtils.isEmpty(entity.feeds) && !CollectionUtils.isEmpty(ShortVideoNearbyPresenter.cachedFeeds)) {
						entity.feeds.removeAll(ShortVideoNearbyPresenter.cachedFeeds);

						List<FeedUserInfoModel> feeds = new ArrayList<>(entity.feeds.size() + cachedFeeds.size());
						feeds.addAll(cachedFeeds);
						feeds.addAll(entity.feeds);

						entity.feeds.clear();
						entity.feeds = feeds;

						// Resetting the static list here makes the merge happen only once.
						cachedFeeds.clear();
						cachedFeeds = null;
					}
				}
				return entity;
			}
		}).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<ShortVideoNearbyEntity>() {
			@Override
			public void call(ShortVideoNearbyEntity entity) {
				handleEntity(entity);
			}

			private void handleEntity(ShortVideoNearbyEntity shortVideoNearbyEntity) {
				if (shortVideoNearbyEntity != null && shortVideoNearbyEntity.isSuccess()) {
					view.onLoadSuccess(shortVideoNearbyEntity);

					// Paging state is updated after onLoadSuccess has received the entity.
					nextStart = shortVideoNearbyEntity.start;
					hasMore = shortVideoNearbyEntity.has_more;
				} else if (shortVideoNearbyEntity != null && !shortVideoNearbyEntity.isSuccess()) {
					view.onLoadError(shortVideoNearbyEntity.dm_error, shortVideoNearbyEntity.error_msg);
				} else {
					view.onLoadError(-1, "获取数据失败");
				}
				loading = false;

				// Drops cached feeds whatever the outcome, including when the merge above did not
				// run.
				if (ShortVideoNearbyPresenter.cachedFeeds != null) {
					ShortVideoNearbyPresenter.cachedFeeds.clear();
					ShortVideoNearbyPresenter.cachedFeeds = null;
				}
			}

		}).subscribe(new DefaultSubscriber<ShortVideoNearbyEntity>("SVN_loadMoreData()_getM()") {

			// Resets loading on a stream error so that later calls are not blocked.
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				loading = false;
			}

			@Override
			public void onCompleted() {
				super.onCompleted();
				loading = false;
			}
		});

		// Added to the composite so that release can cancel this request.
		subscriptions.add(subscription);

	}

	/**
	 * 加载更多数据
	 */
	public void loadMoreData() {
		if (loading) {
			return;
		}
		loading = true;

		final String longitude = GeoLocation.getInstance().longitude;
		final String latitude = GeoLocation.getInstance().latitude;
		final Subscription subscription = model.requestNearby(latitude, longitude, nextStart, 20, null).observeOn(Schedulers.computation()).map(new Func1<ObjectResponse<ShortVideoNearbyEntity>, ShortVideoNearbyEntity>() {
			@Override
			public ShortVideoNearbyEntity call(ObjectResponse<ShortVideoNearbyEntity> shortVideoNearbyEntityObjectResponse) {

				ShortVideoNearbyEntity entity = null;
				if (shortVideoNearbyEntityObjectResponse != null && shortVideoNearbyEntityObjectResponse.isSuccess() && shortVideoNearbyEntityObjectResponse.getData() != null) {
					entity = shortVideoNearbyEntityObjectResponse.getData();
					// Compares against the feeds the view already holds, to avoid showing the same
					// uploader twice.
					List<FeedUserInfoModel> oldDataList = view.getFeeds();
					List<FeedUserInfoModel> newDataList = entity.feeds;

					if (!CollectionUtils.isEmpty(newDataList) && !CollectionUtils.isEmpty(oldDataList)) {

						int sizeOfOldData = oldDataList.size();
						int sizeOfNewData = newDataList.size();
						List<FeedUserInfoModel> needDelete = new ArrayList<>();

						// Compares every old item with every new one by uid. For example, old uids
						// [1, 2] and new uids [2, 3] leave only the item with uid 3.
						for (int indexOfOldData = 0; indexOfOldData < sizeOfOldData; indexOfOldData++) {
							FeedUserInfoModel oldFeed = oldDataList.get(indexOfOldData);
							for (int indexOfNewData = 0; indexOfNewData < sizeOfNewData; indexOfNewData++) {
								FeedUserInfoModel newFeed = newDataList.get(indexOfNewData);

								if (oldFeed.uid == newFeed.uid) {
									needDelete.add(newFeed);
								}
							}
						}

						if (!CollectionUtils.isEmpty(needDelete)) {
							newDataList.removeAll(needDelete);
						}

					}
				}
				return entity;
			}
		}).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<ShortVideoNearbyEntity>() {

			@Override
			public void call(ShortVideoNearbyEntity entity) {
				handleEntity(entity);
			}

			private void handleEntity(ShortVideoNearbyEntity shortVideoNearbyEntity) {
				if (shortVideoNearbyEntity != null && shortVideoNearbyEntity.isSuccess()) {

					// Unlike refresh, paging state is updated here before the view callback runs.
					nextStart = shortVideoNearbyEntity.start;
					hasMore = shortVideoNearbyEntity.has_more;

					view.onLoadMoreSuccess(shortVideoNearbyEntity);
				} else if (shortVideoNearbyEntity != null && !shortVideoNearbyEntity.isSuccess()) {
					view.onLoadMoreError(shortVideoNearbyEntity.dm_error, shortVideoNearbyEntity.error_msg);
				} else {
					view.onLoadMoreError(-1, "获取更多数据失败");
				}
				loading = false;
			}


		}).subscribe(new DefaultSubscriber<ShortVideoNearbyEntity>("SVN_loadMoreData()_getM()") {

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				loading = false;
			}

			@Override
			public void onCompleted() {
				super.onCompleted();
				loading = false;
			}

		});

		subscriptions.add(subscription);

	}

	public boolean hasMore() {
		return this.hasMore;
	}

	public void release() {
		// Unsubscribes the composite. With RxJava 1, any subscription added later is cancelled as
		// soon as it is added.
		subscriptions.unsubscribe();
	}


}
