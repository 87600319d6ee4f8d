/*
 * Builds and rebuilds the row list for the follow tab from several asynchronous requests: followed
 * users, followed lives, recommended lives, a follow-pick entrance and the recommend position.
 * Each response stores its data in a field and then calls refreshData, which clears the items list
 * shared with the view and lays it out again from those fields, so responses may arrive in any
 * order. The follow_dismiss switch, read once in the constructor, chooses between separate follow
 * and recommend lists and a single combined list. Dismissing a recommended live records its uid so
 * later layouts and requests exclude it, and fills the gap from a reserve list.
 */
package com.quavatro.cyvozo.business.main.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.main.entity.InkeHolderListModel;
import com.quavatro.cyvozo.business.main.entity.RecommandPosModel;
import com.quavatro.cyvozo.business.main.event.EventHolder;
import com.quavatro.cyvozo.business.main.event.OpenStateEvent;
import com.quavatro.cyvozo.business.main.model.HomeFollowModel;
import com.quavatro.cyvozo.business.main.model.HomeFollowModelImpl;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationDetailModel;
import com.quavatro.cyvozo.business.main.ui.listener.RefreshView;
import com.quavatro.cyvozo.business.room.entity.FollowUserInfo;
import com.quavatro.cyvozo.business.room.entity.live.FollowPickEntranceModel;
import com.quavatro.cyvozo.business.room.entity.live.HallItemModel;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.mechanism.event.KickUserEvent;
import com.quavatro.cyvozo.mechanism.http.ResultCallback;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallFollowChange;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallFollowDislikeSelect;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeFollowPagePresenter {
	/**
	 * Source of every load call; each result comes back through a ResultCallback whose onResult
	 * stores data and triggers a relayout.
	 */
	private HomeFollowModel homeModel = new HomeFollowModelImpl();
	/**
	 * Receives stopRefresh and setRefreshing after the items list has been changed, so the list
	 * can be redrawn.
	 */
	private RefreshView view;
	//mData: item页面数据列表
	private List<RecyclerItemModel> items = null;
	//mDeletedUids:被用户踢走的用户列表
	private List<Integer> deletedUids = new ArrayList<>();
	//已展示的推荐主播uid，请求推荐主播时上传
	private List<Integer> shownMuids = new ArrayList<>();
	/**
	 * Only ever reset to zero by resetRequestTime; nothing in this class reads it.
	 */
	private long lastRequestTime = 0l;
	public int count = 0;
	private boolean recommendEnabled;
	/**
	 * 新数据列表
	 */
	private ArrayList<FollowUserInfo> mNewLives = new ArrayList<>();
	/**
	 * 正在关注主播列表
	 */
	private ArrayList<FollowUserInfo> mFollowLives = new ArrayList<>();
	/**
	 * 推荐主播列表
	 */
	private ArrayList<FollowUserInfo> mRecommendLives = new ArrayList<>();

	/**
	 * 展示推荐主播数据列表
	 */
	private List<LiveModel> mRecommend = new ArrayList<>();
	/**
	 * 剩余的推荐主播数据列表
	 */
	private List<LiveModel> mRecommendReside = new ArrayList<>();

	/**
	 * 头部item列表
	 */
	private List<RecyclerItemModel> mHeaderModels = new ArrayList<>();
	/**
	 * 收藏的主播
	 */
	private UserFollowingOrFanListModel mFollowingModel = null;
	/**
	 * Cap on recommended lives placed in items; further candidates go to mRecommendReside, and
	 * refreshShownLives reports at most this many as shown.
	 */
	private int maxRecommendCount = 3;
	private String recommendTitle = "";
	/**
	 * 推荐标题在item列表中的插入位置
	 */
	private int mRecommendTopItemNum = 0;
	/**
	 * Reset to 0 in collectLives and not read afterwards.
	 */
	private int mAllHeaderNum = 0;
	/**
	 * Index of the first recommended live, one past the title row; set in addRecommendLives and
	 * reset to 0 at the start of each refreshData.
	 */
	private int mRecommendTitleIndex = 0;
	/**
	 * Copy of the latest home page result; addRecommendLives inserts no recommended rows until it
	 * is non-null.
	 */
	private HomePageResultModel mHomePageResult;

	/**
	 * When true, followed lives and recommended lives are fetched and kept apart, dislikes are
	 * tracked, and refreshShownLives does work; when false, one home page list feeds both the
	 * header holder and the recommendations.
	 */
	private boolean followDismissEnabled = false;
	//服务端下发的推荐位位置
	private int mRecommendPos = 1;
	/**
	 * Type 22 row, inserted with a type 21 divider by adjustRecommendLayout; it is not cleared
	 * when the feed setting is turned off, but it is only inserted while that setting is on.
	 */
	private RecyclerItemModel mFollowPickModel;

	public HomeFollowPagePresenter(RefreshView view, ArrayList<RecyclerItemModel> model) {
		this.view = view;
		this.items = model;
		// Read once, so switching mode requires a new presenter.
		this.followDismissEnabled = ServiceInfoManager.getInstance().isSwitchEnabledForUser("follow_dismiss");
	}

	/*
	* 获取召回开关状态
	* */
	public boolean isRecommendEnabled() {
		// Re-reads the setting on every call and caches it, so onStateChanged compares against the
		// value from the most recent check.
		this.recommendEnabled = FeedNotifySettingsManager.getInstance().isFeedNotifyEnabled();
		return recommendEnabled;
	}

	public void onStateChanged(OpenStateEvent state) {
		// Only a change against the cached value triggers a new follow-pick request, which itself
		// returns early when the setting is now off.
		if (state.getOpen() != recommendEnabled) {
			requestFollowPickEntrance();
		}
	}

	/**
	 * The five requests run concurrently; the position from requestRecommendPos only takes effect
	 * in a refreshData that runs after its response arrives.
	 */
	public void refresh() {
		requestRecommendPos();
		requestFollowings();
		requestHomePage();
		refreshShownLives(false);
		requestFollowPickEntrance();
	}


	/*
	* 获取关注列表
	* */
	public void requestFollowings() {
		// Failures are ignored, and a reply without data still triggers a relayout using the
		// previous following model.
		UserInfoCtrl.getFollowings(UserManager.getInstance().getUid(),
				0, 20, followingCallback).subscribe();
	}

	private HttpCallback<BeanResponse<UserFollowingOrFanListModel>> followingCallback = new HttpCallback() {
		@Override
		public void onSuccess(BaseHttpResponse resp) {
			handleResponse((ObjectResponse<UserFollowingOrFanListModel>) resp);
		}

		@Override
		public void onFail(int status, final String msg) {
		}

		private void handleResponse(ObjectResponse<UserFollowingOrFanListModel> rsp) {
			if (rsp != null && rsp.getData() != null) {
				mFollowingModel = rsp.getData();

			}
			// Passes mNewLives in both modes; in dismiss mode refreshData rebuilds that list from
			// mFollowLives and mRecommendLives first.
			refreshData(false, mNewLives);
		}
	};

	/*
	* 收集已展示的推荐主播uid，再请求推荐主播列表
	* */
	public void refreshShownLives(boolean isUpdate) {
		// Does nothing at all when the dismiss switch is off, including no recommend request.
		if (followDismissEnabled) {
			shownMuids.clear();
			if (!CollectionUtils.isEmpty(mRecommend)) {
				List<TrackHallFollowChange.Info> livelist = new ArrayList<>();
				// Loops over the whole list but skips indexes past maxRecommendCount. For example,
				// with 5 shown items and a cap of 3, only the first three creator ids are reported
				// and excluded from the next request.
				for (int i = 0; i < mRecommend.size(); i++) {
					if (i >= maxRecommendCount) {
						continue;
					}
					Integer uid = mRecommend.get(i).creator.id;
					shownMuids.add(uid);
					TrackHallFollowChange.Info info = new TrackHallFollowChange.Info();
					info.live_id = mRecommend.get(i).id;
					info.live_uid = String.valueOf(uid);
					livelist.add(info);
				}
				// The change event is tracked only for user-driven updates, not for the initial
				// refresh.
				if (isUpdate) {
					sendFollowChangeTrack(livelist);
				}
			}
			requestRecommendLives(isUpdate);
		}
	}

	private void sendFollowChangeTrack(List<TrackHallFollowChange.Info> livelist) {
		TrackHallFollowChange track = new TrackHallFollowChange();
		track.infos = livelist;
		Trackers.sendTrackData(track);
	}

	public void resetRequestTime() {
		lastRequestTime = 0l;
	}

	public int getRecommendTitleIndex() {
		return mRecommendTitleIndex;
	}

	/**
	 * 删除不感兴趣的推荐主播，并用剩余的推荐主播补位
	 */
	public synchronized void deleteRecommendLive2(KickUserEvent event, String token) {
		Logger.infoRecord(true, "HomeFollowPagePresenter", "deleteRecommendLive exe1 uid = " + event.uid + "position = " + event.position);
		// Needs the tapped row in event.holder; items that are empty leave nothing to replace.
		if (event == null || event.uid == 0 || CollectionUtils.isEmpty(items) || event.holder == null) {
			return;
		}
		RecyclerItemModel itemData = event.holder;
		int position = -1;
		// Finds the last type 9 row, so a replacement is appended after the final recommended live
		// and not where the dismissed one sat.
		for (int i = 0; i < items.size(); i++) {
			RecyclerItemModel itemModel = items.get(i);
			if (itemModel.getType() == 9) {
				position = i;
			}
		}
		int uid = event.uid;
		// Recorded before the network call so later layouts and home page requests exclude this
		// creator even if the dislike request fails.
		addDeletedUid(uid);
		LiveModel deleteLive = null;
		// Fire-and-forget: the subscriber result does not affect the list update below.
		LiveNetManager.dislikeLive(uid, event.token, token).subscribe(new DefaultSubscriber("HomeFollowPresenter deleteRecommendLive()"));
		// A replacement is only possible while the reserve list from the last layout still holds
		// candidates; otherwise control falls through to the title cleanup.
		if (mRecommendReside != null && mRecommendReside.size() > 0 && event.position <= items.size()) {
			Logger.infoRecord(true, "HomeFollowPagePresenter", "deleteRecommendLive exe2");
			Object data = itemData.getData();
			if (itemData.getType() == 9 && data instanceof HallItemModel) {
				HallItemModel model = (HallItemModel) data;
				deleteLive = model.live;
				Logger.infoRecord(true, "HomeFollowPagePresenter", "deleteRecommendLive exe3  delete uid =====" + deleteLive.creator.id);
				if (deleteLive != null && mRecommend.contains(deleteLive)) {
					if (position == -1) {
						Logger.infoRecord(true, "HomeFollowPagePresenter", "deleteRecommendLive exe4");
						return;
					}
					Logger.infoRecord(true, "HomeFollowPagePresenter", "deleteRecommendLive exe5");
					boolean result = mRecommend.remove(deleteLive);
					Logger.infoRecord(true, "HomeFollowPagePresenter", "deleteRecommendLive  mRecommend remove  ID = " + deleteLive.creator.id + " result = " + result);
					// Takes the next reserve candidate in server order, so the reserve shrinks by
					// one per dismissal.
					LiveModel liveModel = mRecommendReside.remove(0);
					RecyclerItemModel recommendMode = new RecyclerItemModel(9, new HallItemModel(liveModel));
					Logger.infoRecord(true, "HomeFollowPagePresenter", "deleteRecommendLive  mRecommendReside remove one   mRecommendReside.size = " + mRecommendReside.size());
					// Guards the insert at position + 1; since position is an existing index this
					// holds whenever a type 9 row was found.
					if (position + 1 <= items.size()) {
						mRecommend.add(liveModel);
						Logger.infoRecord(true, "HomeFollowPagePresenter", "deleteRecommendLive  mRecommend add  ID = " + liveModel.creator.id);
						items.add(position + 1, recommendMode);
						view.setRefreshing(false);
						trackDislikeSelect(token);
						sendDislikePv(token, mRecommend.size(), liveModel);
					}
					return;
				}
			}
		}
		//没有了就移除
		if (deleteLive != null) {
			boolean result = mRecommend.remove(deleteLive);
			Logger.infoRecord(true, "HomeFollowPagePresenter", "deleteRecommendLive  mRecommend remove result = " + result);
		}
		int recommendTitleIndex = -1;
		int followPickIndex = -1;
		boolean hasRecommend = false;
		// Records the last index of the title and of a divider, and whether any recommended live
		// row remains.
		for (int i = 0; i < items.size(); i++) {
			RecyclerItemModel holdermodel = items.get(i);
			if (holdermodel.getType() == 12) {
				recommendTitleIndex = i;
			}
			if (holdermodel.getType() == 9) {
				hasRecommend = true;
			}
			if (holdermodel.getType() == 21) {
				followPickIndex = i;
			}
		}
		//有title，没有推荐数据，移除title
		if (recommendTitleIndex != -1 && recommendTitleIndex < items.size() && !hasRecommend) {
			//移除推荐主播分割
			if (followPickIndex >= 0 && followPickIndex < items.size())
				items.remove(followPickIndex);

			// Removing the divider first shifts the title left by one when the divider came before
			// it. For example, a divider at 1 and a title at 3 leave the title at 2, which is
			// removed.
			items.remove(followPickIndex >= 0 && followPickIndex < recommendTitleIndex ? recommendTitleIndex - 1 : recommendTitleIndex);
			view.setRefreshing(false);
			Logger.infoRecord(true, "HomeFollowPagePresenter", "deleteRecommendLive  mData remove recommend Title ");
		}
	}

	/**
	 * Missing live fields are sent as empty strings; rec_size is the displayed recommend count
	 * after the replacement.
	 */
	private void sendDislikePv(String token, int rec_size, LiveModel live) {
		String liveId = "";
		String live_uid = "";
		String deleteToken = "";
		if (live != null) {
			liveId = live.id;
			deleteToken = live.token;
			if (live.creator != null) {
				live_uid = String.valueOf(live.creator.id);
			}
		}
		LegacyTrackers.sendFollowDislikePv(token, liveId, live_uid, String.valueOf(rec_size), deleteToken);
	}

	private void trackDislikeSelect(String token) {
		TrackHallFollowDislikeSelect trackData = new TrackHallFollowDislikeSelect();
		trackData.dislike = token;
		Trackers.getTracker().trackEvent(trackData);
	}

	public void clearAll() {
		// Follow and recommend lists are kept outside dismiss mode because they are only filled in
		// that mode.
		if (followDismissEnabled) {
			mFollowLives.clear();
			mRecommendLives.clear();
		}
		items.clear();
		mNewLives.clear();
		mRecommend.clear();
		mRecommendReside.clear();
		// The relayout rebuilds from the cached following model, header models and home page
		// result, so items can be non-empty again after this call.
		refreshData(false, mNewLives);
	}

	public void requestHomePage() {
		// Sends null rather than an empty array when nothing has been dismissed.
		Integer[] deleteIds = null;
		if (deletedUids.size() > 0) {
			deleteIds = new Integer[deletedUids.size()];
			deletedUids.toArray(deleteIds);
		}

		homeModel.loadHomePageDelta(followDismissEnabled, deleteIds, new ResultCallback<HomePageResultModel>() {
			@Override public void onStart() {

			}

			@Override public void onResult(final HomePageResultModel model, int errCode) {
				view.stopRefresh();
				if (errCode == 0 && model != null) {
					// In dismiss mode this response only supplies followed lives; recommendations
					// come from requestRecommendLives, which also sets mHomePageResult.
					if (followDismissEnabled) {
						if (CollectionUtils.isEmpty(model.data)) {
							mFollowLives.clear();
						} else {
							// The server list is adopted by reference and then filtered in place.
							mFollowLives = model.data;
							filterFollowLives();
						}
						refreshData(false, mNewLives);
					} else {
						if (CollectionUtils.isEmpty(model.data)) {
							mNewLives.clear();
						} else {
							// In single-list mode the same list drives both the header holder and
							// the recommended rows in refreshData.
							mNewLives = model.data;
						}
						mHomePageResult = new HomePageResultModel(model);
						refreshData(false, mNewLives);
					}
				}
			}
		});
	}

	private void filterFollowLives() {
		if (mFollowLives != null && mFollowLives.size() > 0) {
			// Iterates backwards so removals do not shift the entries still to be visited.
			for (int i = mFollowLives.size() - 1; i >= 0; i--) {
				FollowUserInfo userInfo = mFollowLives.get(i);
				if (isInvalidLive(userInfo.live)) {
					mFollowLives.remove(userInfo);
				}
			}
		}
	}

	private void requestRecommendLives(final boolean isUpdate) {
		Integer[] shownIds = null;
		if (shownMuids.size() > 0) {
			shownIds = new Integer[shownMuids.size()];
			shownMuids.toArray(shownIds);
		}
		// Shown ids let the server return different lives from the ones already on screen.
		homeModel.loadHomePage(shownIds, new ResultCallback<HomePageResultModel>() {
			@Override public void onStart() {
			}

			@Override public void onResult(final HomePageResultModel model, int errCode) {
				view.stopRefresh();
				if (errCode == 0 && model != null) {
					// An empty list keeps the previous recommendations and only shows a toast.
					if (!CollectionUtils.isEmpty(model.data)) {
						mRecommendLives = model.data;
						mHomePageResult = new HomePageResultModel(model);
						Logger.infoRecord(true, "HomeFollowPagePresenter", "requestRecommedLive success mRecommendLives.size = " + mRecommendLives.size());
						refreshData(isUpdate, mNewLives);
					} else {
						ToastUtils.showToast("您刷得太快啦，先休息一下吧～");
					}
				} else {
					ToastUtils.showToast("数据请求失败，请稍后再试～");
				}
			}


		});
	}

	/**
	 * Returns before any request when the feed setting is off, leaving any earlier follow-pick row
	 * in place.
	 */
	private void requestFollowPickEntrance() {
		if (!isRecommendEnabled()) {
			return;
		}

		homeModel.loadFollowPick(new ResultCallback<FollowPickEntranceModel>() {
			@Override public void onStart() {

			}

			@Override public void onResult(FollowPickEntranceModel model, int errCode) {
				if (errCode == 0 && model != null && model.data != null) {
					FollowPickEntranceModel.FollowPickEntranceData data = model.data;
					// A reply without users keeps the previous follow-pick row and causes no
					// relayout.
					if (!CollectionUtils.isEmpty(data.users)) {
						mFollowPickModel = new RecyclerItemModel(22, data);
						refreshData(false, mNewLives);
					}

				}
			}
		});
	}

	/**
	 * Synchronized with deleteRecommendLive2 so the two never edit items at the same time. The
	 * layout is always rebuilt from scratch: header holder at index 0, then header models, then
	 * recommended rows and title, then the follow-pick block.
	 */
	private synchronized void refreshData(boolean isUpdataedBy3GRefreshLabel, ArrayList<FollowUserInfo> lives) {
		items.clear();
		mRecommendReside.clear();
		mRecommend.clear();
		mRecommendTitleIndex = 0;
		if (followDismissEnabled) {
			mNewLives.clear();
			// mNewLives becomes the concatenation of followed and recommended lives, though this
			// branch lays out from the two source lists directly.
			mNewLives.addAll(mFollowLives);
			mNewLives.addAll(mRecommendLives);
			Logger.infoRecord(true, "HomeFollowPagePresenter", "refreshData  mFollowLives.size = " + mFollowLives.size() + "; mRecommendLives.size = " + mRecommendLives.size());
			collectLives(mFollowLives);
			items.addAll(mHeaderModels);
			// The recommend block sits after the header holder plus mRecommendPos header rows plus
			// one. For example, with a holder row, 2 header models and position 1, the block
			// starts at 1 + 1 + 1 = 3.
			if (mRecommendPos <= mHeaderModels.size()) {
				mRecommendTopItemNum = mRecommendTopItemNum + mRecommendPos + 1;
				addRecommendLives(mRecommendLives);
			} else {
				if (mHeaderModels.size() > 0) {//有关注头的时候，默认应该是第一翻页
					// A position beyond the header count is reset to 1 while headers exist; with
					// no headers the block follows the holder directly.
					mRecommendPos = 1;
					mRecommendTopItemNum = mRecommendTopItemNum + mRecommendPos + 1;
					addRecommendLives(mRecommendLives);
				} else if (mHeaderModels.size() == 0) {
					addRecommendLives(mRecommendLives);
				}
			}

			if (isRecommendEnabled()) {
				adjustRecommendLayout();
			}

			view.setRefreshing(isUpdataedBy3GRefreshLabel);
		} else {
			Logger.infoRecord(true, "HomeFollowPagePresenter", "refreshData  mNewLives.size = " + mNewLives.size());
			collectLives(lives);
			items.addAll(mHeaderModels);
			// Outside dismiss mode, no recommended rows appear when the position exceeds the
			// header count.
			if (mRecommendPos <= mHeaderModels.size()) {
				// Unlike dismiss mode there is no extra +1, so the block starts right after the
				// chosen header row.
				mRecommendTopItemNum = mRecommendTopItemNum + mRecommendPos;
				addRecommendLives(lives);
			}

			if (isRecommendEnabled()) {
				adjustRecommendLayout();
			}
			view.setRefreshing(false);
		}
	}

	private void adjustRecommendLayout() {
		// With fewer than two rows there is nothing to reorder.
		if (items == null || items.size() < 2) return;
		int pos = mRecommendTopItemNum;

		// The follow-pick block goes after the first row of type 1 to 4, or at the recommend start
		// when no such row exists.
		for (int index = 0; index < items.size(); index++) {
			RecyclerItemModel recyclerItemModel = items.get(index);
			int h_type = recyclerItemModel.getType();
			if (h_type >= 1 && h_type <= 4) {
				pos = index + 1;
				break;
			}
		}

		if (mFollowPickModel != null) {
			RecyclerItemModel divideModel = new RecyclerItemModel(21, null);
			items.add(pos, divideModel);
			items.add(pos + 1, mFollowPickModel);
		}

		int dynamicIndex = -1;
		int divideIndex = -1;
		int recommendIndex = -1;

		// divideIndex becomes the index of the second row of type 1 to 4; recommendIndex is the
		// last title row.
		for (int index = 0; index < items.size(); index++) {
			RecyclerItemModel itemModel = items.get(index);
			int h_type = itemModel.getType();
			if (h_type >= 1 && h_type <= 4) {
				++dynamicIndex;
				if (dynamicIndex == 1) {
					divideIndex = index;
				}
			} else if (h_type == 12) {
				recommendIndex = index;
			}
		}

		if (recommendIndex == -1 || divideIndex == -1) return;

		// When the title precedes that second row, the row is moved up to sit where the title was.
		// For example, with a title at 2 and the row at 5, a copy is inserted at 2, the original
		// shifts to 6 and is removed there.
		if (recommendIndex < divideIndex) {
			RecyclerItemModel itemModel = items.get(divideIndex);
			items.add(recommendIndex, itemModel);
			//因为在recommendIndex位置上插入了一个对象，所以对相同类型对象进行立即删除需要对divideIndex+1；
			items.remove(divideIndex + 1);
		}

	}

	/**
	 * 定位到分页显示处
	 */
	public int getProgressIndex() {
		// Returns the index of the first type 18 row, or -1 when there is none or items is empty.
		int index = -1;
		if (!CollectionUtils.isEmpty(items)) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				RecyclerItemModel model = items.get(i);
				if (model != null && model.getType() == 18) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				return index;
			}
		}
		return index;
	}

	/**
	 * The parameter hides the field of the same name; it is the list passed by the caller. All
	 * entries are wrapped into one type 15 holder row inserted at index 0.
	 */
	private void collectLives(ArrayList<FollowUserInfo> mNewLives) {
		// Both counters start again because each relayout clears items first.
		mRecommendTopItemNum = 0;
		mAllHeaderNum = 0;
		List<RecyclerItemModel> list = new ArrayList<>();

		if (mFollowingModel != null && mFollowingModel.users != null) {
			if (!CollectionUtils.isEmpty(mFollowingModel.users)) {
				// The following users row is placed first inside the holder, and only when there
				// is at least one user.
				RecyclerItemModel userModel = new RecyclerItemModel(20, mFollowingModel);
				list.add(userModel);
			}
		}
		if (!CollectionUtils.isEmpty(mNewLives)) {
			// Posted on every relayout that has lives, not only when the list changes.
			EventBus.getDefault().post(new EventHolder());
		}
		for (FollowUserInfo followUserInfo : mNewLives) {
			RecyclerItemModel liveModel = new RecyclerItemModel(19, followUserInfo);
			list.add(liveModel);
		}

		if (!CollectionUtils.isEmpty(list)) {
			RecyclerItemModel model = new RecyclerItemModel(15, new InkeHolderListModel(list));
			items.add(0, model);
			// Accounts for the holder row, so the recommend block starts after it.
			mRecommendTopItemNum += 1;
		}
		Logger.infoRecord(true, "HomeFollowPagePresenter", "collectLives  recommendTopItemNum = " + mRecommendTopItemNum + "; mData.size = " + items.size());
	}

	private void addRecommendLives(ArrayList<FollowUserInfo> mNewLives) {
		boolean hasRecommendList = false;
		// Without a home page result no recommended rows, title or reserve entries are produced.
		if (mHomePageResult != null) {
			hasRecommendList = true;
			recommendTitle = mHomePageResult.recommend_title;
		}
		if (hasRecommendList) {
			int thePos = mRecommendTopItemNum;
			for (FollowUserInfo followUserInfo : mNewLives) {
				if (followUserInfo == null) {
					continue;
				}
				if (TextUtils.equals(followUserInfo.type, "live")) {
					LiveModel recommendItem = followUserInfo.live;
					// Skips entries with no creator id and those whose token is empty or equal to
					// "100".
					if (recommendItem == null || recommendItem.creator == null || recommendItem.creator.id == 0 || isInvalidLive(recommendItem)) {
						continue;
					}
					boolean filtered = false;
					if (!CollectionUtils.isEmpty(deletedUids)) {
						int listSize = deletedUids.size();
						for (int index = 0; index < listSize; index++) {
							Integer _uid = deletedUids.get(index);
							// Creators dismissed earlier in this presenter's lifetime are never
							// shown again as recommendations.
							if (_uid != null && recommendItem.creator.id == _uid) {
								filtered = true;
								break;
							}
						}
					}
					if (!filtered) {
						RecyclerItemModel model = new RecyclerItemModel(9, new HallItemModel(recommendItem, 6));
						// The bound check keeps the insert index valid; rows go in consecutive
						// slots from the block start.
						if (mRecommend.size() < maxRecommendCount && thePos <= items.size()) {
							mRecommend.add(recommendItem);
							items.add(thePos, model);
							thePos++;
						} else {
							mRecommendReside.add(recommendItem);
						}
					}
				}
			}
			Logger.infoRecord(true, "HomeFollowPagePresenter", "addRecommendsTitles  mRecommendReside.size " + mRecommendReside.size() + "; mRecommend.size =  " + mRecommend.size());
			// The title goes in only if at least one row was inserted, and it is placed before
			// those rows at the block start.
			if (thePos > mRecommendTopItemNum && mRecommendTopItemNum <= items.size()) {
				RecyclerItemModel titleModel = new RecyclerItemModel(12, new HallItemModel(
						ResourceUtils.getString(R.string.follow_title), 4));
				items.add(mRecommendTopItemNum, titleModel);
				// Accounts for the shift from the title so the divider lands right after the last
				// recommended row.
				thePos++;

				if (mHeaderModels != null && mHeaderModels.size() > 0) {
					RecyclerItemModel recyclerItemModel = new RecyclerItemModel(21, null);
					items.add(thePos, recyclerItemModel);
				}
				mRecommendTitleIndex = mRecommendTopItemNum + 1;
				Logger.infoRecord(true, "HomeFollowPagePresenter",
						"addRecommendsTitles  recommendTopItemNum type =  TYPE_RECOMMEND_TITLE" + " at index = " + mRecommendTopItemNum);
			}
		}
	}

	private boolean isInvalidLive(LiveModel recommendItem) {
		// A null live is not treated as invalid here; callers check for null on their own.
		return recommendItem != null && (TextUtils.isEmpty(recommendItem.token) || "100".equalsIgnoreCase(recommendItem.token));
	}


	private void addDeletedUid(int uid) {
		int size = deletedUids.size();
		// Keeps the list free of duplicates, so repeated dismissals of one creator send the id
		// only once.
		if (size != 0) {
			boolean has = false;
			for (int i = 0; i < size; i++) {
				Integer _muid = deletedUids.get(i);
				if (_muid != null && _muid == uid) {
					has = true;
					break;
				}
			}
			if (!has) {
				deletedUids.add(uid);
			}
		} else {
			deletedUids.add(uid);
		}

	}

	public InKeH5DialogParams buildOperationDialogParams(OperationDetailModel model) {
		return homeModel.buildOperationParams(model);
	}


	private void requestRecommendPos() {
		homeModel.loadRecommendPos(new ResultCallback<RecommandPosModel>() {
			@Override public void onStart() {

			}

			@Override public void onResult(RecommandPosModel model, int errCode) {
				if (model != null) {
					// The error code is ignored: any non-null model overwrites the position, which
					// later relayouts use.
					mRecommendPos = model.data;
				}
			}

		});
	}

}
