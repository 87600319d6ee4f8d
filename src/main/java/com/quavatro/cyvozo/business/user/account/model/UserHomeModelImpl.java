/*
 * Holds the state of one user's home page: the viewed user's model and id, the blacklist and
 * follow flags, and the pages of live records. It also issues the requests that refresh this
 * state. Results come back through the HttpCallback fields and the follow callbacks. These update
 * mUserModel and the flags and then push the change to the UserHomePresenter given at
 * construction. Record requests return Observables whose doOnNext step merges each page into
 * mRecordsData, so nothing is stored until the caller subscribes. mUserModel is never null,
 * because the constructor and setUserModel store only non-null models.
 */
package com.quavatro.cyvozo.business.user.account.model;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.room.entity.live.LiveRecordListModel;
import com.quavatro.cyvozo.business.room.model.live.LiveRecordCtrl;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.user.account.presenter.UserHomePresenter;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackListEvent;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackUserState;
import com.quavatro.cyvozo.business.user.blacklist.model.RootBlackStateModel;
import com.quavatro.cyvozo.business.user.entity.UserLiveRecordNumber;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.event.StateEvent;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Observable;

public class UserHomeModelImpl implements IUserHomeModel {

	private static final int TYPE_RECORD = 1;
	private static final int VIDEO_STEP = 10;
	private int mUserId;
	private UserModel mUserModel;
	private boolean mHasLaHei = false; // 是否拉黑
	private boolean beLaHeied = false;
	private boolean isBeFollow = false;
	private String mCurrentStartTime;
	private List<LiveModel> mRecordsData = new ArrayList<LiveModel>();
	private List<FeedUserInfoModel> mFeedsData = new ArrayList<FeedUserInfoModel>();
	public static final int TYPE_FEED = 0;
	private int mType = TYPE_FEED;
	/**
	 * Offset for the next records page. It holds the number of records kept after the last
	 * successful page, and is 0 before any page arrives.
	 */
	private int currentVideoCursor2 = 0;

	private UserHomePresenter presenter;

	/**
	 * Clears mHasLaHei only when the reply carries data, and does so before posting StateEvent 3,
	 * so handlers find the flag already false. A failure posts StateEvent 4 and leaves the flag
	 * unchanged.
	 */
	private HttpCallback freeBlacklistCallback = new HttpCallback<BeanResponse<BaseModel>>() {
		@Override
		public void onSuccess(BeanResponse<BaseModel> rsp) {
			if (rsp == null) {
				return;
			}
			BaseModel model = rsp.getData();
			if (model != null) {
				mHasLaHei = false;
				EventBus.getDefault().post(new StateEvent(3));
			}
		}

		@Override
		public void onFail(int code, String msg) {
			EventBus.getDefault().post(new StateEvent(4));
		}
	};

	/**
	 * Stores the returned user through setUserModel, which also updates mUserId, before handing it
	 * to the presenter. Replies without a user are dropped, and failures are ignored.
	 */
	private HttpCallback<BeanResponse<UserResultModel>> userInfoCallback = new HttpCallback<BeanResponse<UserResultModel>>() {
		@Override
		public void onSuccess(BeanResponse<UserResultModel> rsp) {
			if (rsp == null || rsp.getData() == null || rsp.getData().user == null) {
				return;
			}
			UserResultModel model = rsp.getData();
			setUserModel(model.user);
			presenter.dispatchUserData(model.user);
		}

		@Override
		public void onFail(int code, String msg) {}
	};

	private final HttpCallback<BeanResponse<UserRelationModel>> userRelationListener = new HttpCallback<BeanResponse<UserRelationModel>>() {
		@Override
		public void onSuccess(BeanResponse<UserRelationModel> rsp) {
			UserRelationModel model = rsp.getData();
			// Only a response with dm_error 0 is applied. isBeFollow is true only when the relation
			// is "befollow" or "mutual".
			if (model != null && model.dm_error == 0) {
				isBeFollow = TextUtils.equals(model.relation, "befollow") ||
					TextUtils.equals(model.relation, "mutual");
				IKLog.info("请求和当前用户的成功=" + String.valueOf(mUserModel));
				// mUserModel is never null, so the relation is copied onto it and isFollowing is
				// derived from that relation before the presenter is told.
				mUserModel.relation = model.relation;
				mUserModel.isFollowing = UserViewHelper.isFollowed(mUserModel.relation);
				// 返回值成功则刷新UI
				presenter.onRelationChanged(mUserModel.isFollowing);
			}
		}

		@Override
		public void onFail(int code, String msg) {

		}
	};

	// 获取拉黑状态
	private HttpCallback stateBlacklist = new HttpCallback<BeanResponse<RootBlackStateModel>>() {
		// Only the first entry of the user list is read. "normal" clears both presenter flags and
		// posts a BlackListEvent. "blacklist" sets only the has-blocked flag. "defriend" sets only
		// the be-blocked flag and also reports not following. "mutual" sets both flags. Any other
		// stat, an empty list or a non-zero dm_error changes nothing. This class's own mHasLaHei
		// and beLaHeied are not touched here.
		@Override
		public void onSuccess(BeanResponse<RootBlackStateModel> rsp) {
			if (rsp == null) {
				return;
			}
			RootBlackStateModel blackStateModel = rsp.getData();
			if (blackStateModel != null && blackStateModel.dm_error == 0 && blackStateModel.getUser() != null) {
				List<BlackUserState> blackUsers = blackStateModel.getUser();
				if (blackUsers.size() == 0)
					return;
				BlackUserState blackUser = blackUsers.get(0);
				switch (blackUser.stat) {
					case "normal":
						EventBus.getDefault().post(new BlackListEvent());
						presenter.setHasBlocked(false);
						presenter.setBeBlocked(false);
						break;
					case "blacklist":
						presenter.setHasBlocked(true);
						presenter.setBeBlocked(false);
						break;
					case "defriend":
						presenter.setHasBlocked(false);
						presenter.setBeBlocked(true);
						presenter.onRelationChanged(false);
						break;
					case "mutual":
						presenter.setHasBlocked(true);
						presenter.setBeBlocked(true);
						break;
				}
			}
		}

		@Override
		public void onFail(int code, String msg) {}
	};

	/**
	 * A null userModel is replaced by an empty UserModel and mUserId stays 0, so later calls work
	 * on a blank user.
	 */
	public UserHomeModelImpl(UserModel userModel, UserHomePresenter presenter) {
		mUserModel = userModel;
		this.presenter = presenter;
		if (mUserModel != null) {
			mUserId = mUserModel.id;
		} else {
			mUserModel = new UserModel();
		}
	}

	@Override
	public List<LiveModel> getRecordsData() {
		return mRecordsData;
	}

	@Override
	public Observable<ObjectResponse<UserLiveRecordNumber>> getRecordNumber() {
		return LiveRecordCtrl.getRecordNumber(null, mUserId);
	}

	/**
	 * The first page of the user's records: it replaces the kept records when it arrives.
	 */
	@Override
	public Observable<ObjectResponse<LiveRecordListModel>> getRecordList() {
		return requestRecords(0);
	}

	/**
	 * The next page, from the number of records kept so far; it is appended to them.
	 */
	@Override
	public Observable<ObjectResponse<LiveRecordListModel>> getRecordListAndMore() {
		return requestRecords(currentVideoCursor2);
	}

	/**
	 * Example: a first page (start 0) of 10 records clears the list, adds them and sets the cursor
	 * to 10. getRecordListAndMore then asks from 10, and another 10 records raise it to 20. A
	 * failed reply, or one with null records, changes neither the list nor the cursor, so a retry
	 * asks for the same start. VIDEO_STEP is the page size.
	 */
	private Observable<ObjectResponse<LiveRecordListModel>> requestRecords(final int start) {
		return LiveRecordCtrl.getRecordList(null, mUserId, 0, start, VIDEO_STEP)
				.doOnNext(rsp -> {
					if (rsp == null || !rsp.isSuccess() || rsp.getResultEntity() == null || rsp.getResultEntity().records == null) {
						return;
					}
					if (start == 0) {
						mRecordsData.clear();
					}
					mRecordsData.addAll(rsp.getResultEntity().records);
					// The cursor is the list size, not start plus the page length, so a short page
					// leaves the next request starting right after the records held.
					currentVideoCursor2 = mRecordsData.size();
				});
	}

	@Override
	public List<FeedUserInfoModel> getFeedsData() {
		return mFeedsData;
	}

	@Override
	public void deleteFeed(FeedUserInfoModel model) {
		mFeedsData.remove(model);
	}

	@Override
	public int getType() {
		return mType;
	}

	@Override
	public boolean isHasLaHei() {
		return mHasLaHei;
	}

	@Override
	public void setHasLaHei(boolean hasLaHei) {
		this.mHasLaHei = hasLaHei;
	}

	@Override
	public boolean isBeLaHeied() {
		return beLaHeied;
	}

	@Override
	public void setBeLaHeied(boolean beLaHeied) {
		this.beLaHeied = beLaHeied;
	}

	@Override
	public boolean isBeFollow() {
		return isBeFollow;
	}

	@Override
	public Observable<BeanResponse<RootBlackStateModel>> getStateBlackList() {
		// Results arrive in stateBlacklist, which reports to the presenter rather than updating
		// this class's flags.
		return BlackManager.getInstance().queryBlackState(String.valueOf(getUserId()), stateBlacklist);
	}

	@Override
	public Observable<BeanResponse<BaseModel>> popOutBlackList() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(getUserId());
		// Sends a one-element list holding the viewed user's id; the reply goes to
		// freeBlacklistCallback.
		return BlackManager.getInstance().popoutBlack(ids, freeBlacklistCallback);
	}

	@Override
	public void getUserRelationWithoutCache() {
		// Subscribes at once with a DefaultSubscriber so the request runs here; only
		// userRelationListener handles the result.
		UserInfoCtrl
			.getUserRelationWithoutCache(getUserId(), userRelationListener)
			.subscribe(new DefaultSubscriber("UserHomeModelImpl#getUserRelationWithoutCache"));
	}

	@Override
	public Observable<BeanResponse<UserResultModel>> getUserInfo() {
		return (mUserModel != null) ? UserInfoCtrl.getUserInfo(userInfoCallback, mUserModel.id) : Observable.empty();
	}

	@Override
	public void setUserModel(UserModel userModel) {
		// A null model is ignored, so mUserModel and mUserId keep their last values.
		if (userModel != null) {
			mUserModel = userModel;
			mUserId = mUserModel.id;
		}
	}

	@Override
	public UserModel getUserModel() {
		return mUserModel;
	}

	@Override
	public int getUserId() {
		return mUserId;
	}

	@Override
	public boolean isMySelf() {
		return mUserId == UserManager.getInstance().getUid();
	}

	@Override
	public void clearUserRelationCache() {
		UserInfoCtrl.clearUserRelationCache(getUserId());
	}

	/**
	 * Unfollowing goes through UserInfoCtrl.getImpl(), while followUser calls
	 * UserInfoCtrl.followUser. Both send their result to changeUserRelation and ignore start and
	 * failure.
	 */
	@Override
	public void unfollowUser(final UserModel user) {
		UserInfoCtrl.getImpl().unfollowUser(user, new UserService.FollowStatusCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFollowStatus(boolean isFollow) {
				changeUserRelation(user, isFollow);
			}

			@Override
			public void onFail() {

			}

		});
	}

	/**
	 * The new relation is derived from the relation of the user passed to follow or unfollow, not
	 * from mUserModel. It is then written to mUserModel together with isFollowing before the
	 * presenter is told.
	 */
	private void changeUserRelation(UserModel oldUser, boolean isFollow) {
		mUserModel.isFollowing = isFollow;
		mUserModel.relation = UserViewHelper.getMutualRelation(oldUser.relation, isFollow);
		presenter.onRelationChanged(isFollow);
	}

	@Override
	public void followUser(final UserModel user) {
		UserInfoCtrl.followUser(user, new UserService.FollowStatusCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFollowStatus(boolean isFollow) {
				changeUserRelation(user, isFollow);
			}

			@Override
			public void onFail() {

			}

		});

	}
}
