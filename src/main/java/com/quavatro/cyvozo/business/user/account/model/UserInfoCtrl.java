/*
 * Builds request objects for a user account's server endpoints and sends them through
 * HttpRequests.send, returning each call's Observable. The endpoints cover following and
 * unfollowing, follower, fan and mutual lists, search, recommendations, profile data, relation
 * counts, profile edits, statistics, rank and billboard cards. Each request is a ParamEntity
 * subclass whose RequestConfig annotation names the endpoint and the URL builder. The follow and
 * unfollow callbacks update a static in-memory relation cache and the passed UserModel, then
 * broadcast the change through MessageDispatcher and EventBus and record it in FollowRepository.
 * Profile edits share one static loading dialog and a callback that pushes the returned user into
 * UserManager.
 */
package com.quavatro.cyvozo.business.user.account.model;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.user.account.entity.UserModifyResult;
import com.quavatro.cyvozo.business.user.entity.BillBoardCardModel;
import com.quavatro.cyvozo.business.user.entity.CreatorRoomLabelModel;
import com.quavatro.cyvozo.business.user.entity.PersonActivityModel;
import com.quavatro.cyvozo.business.user.entity.RecommendUserListModel;
import com.quavatro.cyvozo.business.user.entity.SearchUserResultModel;
import com.quavatro.cyvozo.business.user.entity.UserBeautifulModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowMaxModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel;
import com.quavatro.cyvozo.business.user.entity.UserRankResultModel;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowRepository;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.link.ErrorMessages;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.UserStateEvent;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.RequestSender;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;
import com.quavatro.cyvozo.user.account.contribution.list.UserAccountInOutResultModel;

import java.util.ArrayList;
import java.util.HashMap;

import de.greenrobot.event.EventBus;
import rx.Observable;

/**
 * Almost every member is static, so the relation cache and the loading dialog are shared by every
 * caller, whether or not it uses the single instance from getImpl.
 */
public class UserInfoCtrl implements UserService {

	/**
	 * There is one static slot shared by all profile updates. A second updateUserPortrait call with a
	 * dialog overwrites it, and the earlier call's ChangeUserInfoCallback then dismisses the newer
	 * dialog.
	 */
	private static LoadingDialog loadingDialog;
	/**
	 * LocalStorage key for a running count of follow attempts, incremented only by the
	 * two-argument followUser.
	 */
	private static final String FOLLOW_USER_TIMES = "follow_user_times";
	/**
	 * Prefix of the relation cache keys; user id 123 gives the key "USER_RELATION_PREFIX123".
	 */
	private static final String USER_RELATION_PREFIX = "USER_RELATION_PREFIX";

	/**
	 * The instance is created when HolderClass is first initialized, and JVM class initialization
	 * runs only once, so every call returns the same object.
	 */
	public static UserInfoCtrl getImpl(){
		return HolderClass.INSTANCE;
	}

	/**
	 * getFollowings fills the user id and the paging window into this object before sending it.
	 */
	@URLBuilder.RequestConfig(name = "USER_RELATION_FOLLOWINGS", builder = InkeDefaultURLBuilder.class)
	private static class FollowsRequestParams extends ParamEntity {

		int start = 0;

		int count = 0;

		int id;

	}
	/**
	 * 获取关注用户列表
	 * @param id
	 * @param start
	 * @param count
	 * @param handler
	 * @return
	 */
	public static Observable<BeanResponse<UserFollowingOrFanListModel>> getFollowings(int id , int start ,int count,HttpCallback<BeanResponse<UserFollowingOrFanListModel>> handler){
		// A new parameter object is built on every call, so concurrent page requests do not share
		// state; the handler receives the parsed UserFollowingOrFanListModel.
		FollowsRequestParams param = new FollowsRequestParams();
		param.id = id;
		param.start = start;
		param.count = count;
		return HttpRequests.send(param,new BeanResponse<UserFollowingOrFanListModel>(UserFollowingOrFanListModel.class),handler, (byte) 0);
	}

	/**
	 * Same fields as FollowsRequestParams, but bound to the fans endpoint.
	 */
	@URLBuilder.RequestConfig(name = "USER_FANS", builder = InkeDefaultURLBuilder.class)
	private static class UserFansRequestParams extends ParamEntity {

		int start = 0;

		int count = 0;

		int id;

	}
	/**
	 * 获取粉丝用户列表
	 * @param id   userId
	 * @param start 页码
	 * @param count 每页显示条数
	 * @param handler 要回调
	 * @return
	 */
	public static Observable<BeanResponse<UserFollowingOrFanListModel>> getFans(int id , int start , int count,HttpCallback<BeanResponse<UserFollowingOrFanListModel>> handler){

		// start and count are passed through unchanged; nothing here checks that they are
		// non-negative.
		UserFansRequestParams param = new UserFansRequestParams();
		param.id = id;
		param.start = start;
		param.count = count;
		return HttpRequests.send(param, new BeanResponse<UserFollowingOrFanListModel>(UserFollowingOrFanListModel.class), handler, (byte) 0);
	}

	/**
	 * Same shape as the following and fan parameters, with public fields, bound to the
	 * mutual-follow endpoint.
	 */
	@URLBuilder.RequestConfig(name = "USER_RELATION_MUTUAL", builder = InkeDefaultURLBuilder.class)
	private static class UserRelationMutualRequestParams extends ParamEntity {

		public int start = 0;

		public int count = 0;

		public int id;
	}

	/**
	 * 获取互相关注用户列表
	 * @param id
	 * @param start
	 * @param count
	 * @param handler
	 * @return
	 */
	public static Observable<BeanResponse<UserFollowingOrFanListModel>> getMutual(int id , int start , int count,HttpCallback<BeanResponse<UserFollowingOrFanListModel>> handler){
		UserRelationMutualRequestParams param = new UserRelationMutualRequestParams();
		param.id = id;
		param.start = start;
		param.count = count;
		return HttpRequests.send(param, new BeanResponse<UserFollowingOrFanListModel>(UserFollowingOrFanListModel.class), handler, (byte) 0);
	}

	/**
	 * Follows without a listener; every listener call on this path is null-guarded, so passing
	 * null is allowed.
	 */
	public static void followUser(final UserModel userModel) {
		followUser(userModel,null);
	}

	/**
	 * 关注用户
	 * @param userModel
	 * @param listener
	 */
	public static void followUser(final UserModel userModel, final FollowStatusCallback listener) {
		// The counter goes up before the request is sent, so it counts attempts, including ones
		// that later fail; a missing value starts at 0.
		int times = LocalStorage.getInstance().getInt2(FOLLOW_USER_TIMES, 0);
		times++;
		LocalStorage.getInstance().putInt(FOLLOW_USER_TIMES, times);
		// commit persists the incremented count right away rather than leaving it pending in
		// LocalStorage.
		LocalStorage.getInstance().commit();
		Observable<BeanResponse<UserRelationModel>> beanResponseObservable = followUserHttp(userModel, listener);
		// followUserHttp only returns the Observable, so this subscription is what drives the
		// request.
		beanResponseObservable.subscribe(new DefaultSubscriber("UserInfoCtrl.followUser()"));

	}

	/**
	 * Runs the same request and callbacks as followUser but leaves the follow counter untouched;
	 * failure toasts still come from followUserHttp's callback.
	 */
	public  void followUserNoTip(final UserModel userModel, final FollowStatusCallback listener) {
		Observable<BeanResponse<UserRelationModel>> beanResponseObservable = followUserHttp(userModel, listener);
		beanResponseObservable.subscribe(new DefaultSubscriber("UserInfoCtrl.followUserNoTip()"));
	}

	/**
	 * Null-safe wrapper so each entry point can notify the listener before the request is built.
	 */
	private static void onStart(FollowStatusCallback listener) {
		if (listener != null) {
			listener.onStart();
		}
	}

	/**
	 * listener.onStart fires synchronously here, before the Observable exists; the caller must
	 * subscribe to the returned Observable.
	 */
	public static Observable<BeanResponse<UserRelationModel>> followUserHttp(final UserModel userModel, final FollowStatusCallback listener){
		onStart(listener);
		HttpCallback<BeanResponse<UserRelationModel>> followCallback = new HttpCallback<BeanResponse<UserRelationModel>>() {
			@Override
			public void onSuccess(BeanResponse<UserRelationModel> rsp) { // 关注成功
				// If a relation was cached for this user, that same cached object is updated in
				// place, so later cache hits in getUserRelation already see the new value.
				String cacheKey = getUserRelationCacheKey(userModel.id);
				UserRelationModel result = mUserRelationCache.get(cacheKey);
				if (result != null) {
					result.relation = UserViewHelper.getMutualRelation(result.relation, true);
					userModel.relation = result.relation;
				} else {
					// With no cached entry there is no prior relation to combine, so the plain
					// "following" value is used.
					userModel.relation = "following";
				}
				// Message 50102 carries the target user id and the "follow" string; it goes out
				// before the EventBus event and before the listener hears of success.
				MessageDispatcher.getInstance().postMessage(50102, 0, userModel.id, RelationChangeStatus.FOLLOW);
				EventBus.getDefault().post(new UserStateEvent(true, userModel));
				if (listener != null) {
					listener.onFollowStatus(true);
				}
				// 存储
				UserFollowingOrFanModel favorSaveItem = new UserFollowingOrFanModel();
				// favorSaveItem.user is the same object as userModel, so the saved record keeps the
				// relation set above, including any mutual value taken from the cache.
				favorSaveItem.relation = userModel.relation;
				favorSaveItem.user = userModel;
				favorSaveItem.user.relation = favorSaveItem.relation;
				// Stores the followed user locally; unfollowUserHttp's success path deletes the
				// same entry by id.
				FollowRepository.getInstance().saveFollowing(favorSaveItem);
			}

			@Override
			public void onFail(int errCode, String errMsg) { // 关注失败
				if (listener != null) {
					listener.onFail();
				}

				boolean follow = false;
				switch (errCode) {
					// For codes 0 and 1104 no toast is shown, and for code 0 onFollowStatus is not
					// called at all.
					case 0:
					case 1104:
						break;
					case 1501:
						ToastUtil.show(errMsg);
						break;
					case 1502:
						ToastUtil.show(errMsg);
						break;
					// Only 1503 reports the user as followed despite the failure; for example,
					// code 1503 leads to onFail, a toast of the server text, then
					// onFollowStatus(true).
					case 1503:
						ToastUtil.show(errMsg);
						follow = true;
						break;
					default:
						// In this branch the server's errMsg is replaced by the locally mapped
						// text, and nothing is shown when no mapping exists.
						errMsg = ErrorMessages.getErrorMessage(errCode);
						if (!TextUtils.isEmpty(errMsg)) {
							ToastUtil.show(errMsg);
						}
						break;
				}
				// Any code other than 0 ends with a state report, which is false except for 1503.
				if (errCode != 0 && listener != null) {
					listener.onFollowStatus(follow);
				}
			}
		};
		// Only the target id is sent; the relation in the response is not read, because the new
		// relation comes from the cache or the "following" default.
		FollowReqParam param = new FollowReqParam();
		param.id = userModel.id;
		BeanResponse<UserRelationModel> rspInkeDefault = new BeanResponse<UserRelationModel>(UserRelationModel.class);
		return HttpRequests.send(param, rspInkeDefault, followCallback, (byte) 0);
	}


	public  void unfollowUser(UserModel model) {
		unfollowUser(model,null);
	}

	/**
	 * Subscribes immediately, so the request starts from this call; the label goes to
	 * DefaultSubscriber.
	 */
	public  void unfollowUser(UserModel model, FollowStatusCallback listener) {
		Observable<BeanResponse<BaseModel>> beanResponseObservable = unfollowUserHttp(model, listener);
		beanResponseObservable.subscribe(new DefaultSubscriber("UserInfoCtrl.unfollowUser() error"));
	}

	/**
	 * Unlike followUserHttp, this is private, and its success path does not change
	 * userModel.relation; only the cached relation is changed.
	 */
	private static Observable<BeanResponse<BaseModel>> unfollowUserHttp(final UserModel userModel, final FollowStatusCallback listener) {
		onStart(listener);
		HttpCallback<BeanResponse<BaseModel>> unfollowCallback = new HttpCallback<BeanResponse<BaseModel>>() {
			@Override
			public void onSuccess(BeanResponse<BaseModel> rsp) {
				String cacheKey = getUserRelationCacheKey(userModel.id);
				UserRelationModel result = mUserRelationCache.get(cacheKey);
				if (result != null) {
					result.relation = UserViewHelper.getMutualRelation(result.relation, false);
				}
				// The listener hears of success before the message and event broadcasts, the
				// reverse of the follow path's order.
				if (listener != null) {
					listener.onFollowStatus(false);
				}
				// Same message code as a follow, told apart by the "unfollow" payload string.
				MessageDispatcher.getInstance().postMessage(50102, 0, userModel.id, RelationChangeStatus.UNFOLLOW);
				EventBus.getDefault().post(new UserStateEvent(false, userModel));
				FollowRepository.getInstance().deleteFollowing(userModel.id);
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				if (listener != null) {
					listener.onFail();
				}
				boolean follow = true;
				switch (errCode) {
					// Codes 0 and 1502 show nothing; for 1502 onFollowStatus(true) still runs,
					// while code 0 skips it.
					case 0:
					case 1502:
						break;
					// 1104 is the one code reported as not followed, with no toast; for example,
					// code 1104 leads to onFail, then onFollowStatus(false).
					case 1104:
						follow = false;
						break;
					default:
						// Prefers the locally mapped message and falls back to the server's text;
						// the toast is shown even if both are empty.
						String errorMsg = ErrorMessages.getErrorMessage(errCode);
						if (TextUtils.isEmpty(errorMsg)) {
							errorMsg = errMsg;
						}
						ToastUtil.show(errorMsg);
						break;
				}
				if (errCode != 0 && listener != null) {
					listener.onFollowStatus(follow);
				}
			}
		};

		UnfollowReqParam param = new UnfollowReqParam();
		param.id = userModel.id;
		BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<BaseModel>(BaseModel.class);
		return HttpRequests.send(param, rspInkeDefault, unfollowCallback, (byte) 0);
	}

	/**
	 * The strings posted as the payload of message 50102 to tell a follow from an unfollow.
	 */
	private final static class RelationChangeStatus {
		public static final String FOLLOW = "follow";
		public static final String UNFOLLOW = "unfollow";
	}

	/**
	 * Public, unlike most parameter classes here; followUserHttp sets only the id.
	 */
	@URLBuilder.RequestConfig(name = "USER_RELATION_FOLLOW", builder = InkeDefaultURLBuilder.class)
	public static class FollowReqParam extends ParamEntity {
		public int id;
	}

	@URLBuilder.RequestConfig(name = "USER_RELATION_UNFOLLOW", builder = InkeDefaultURLBuilder.class)
	public static class UnfollowReqParam extends ParamEntity {
		public int id;
	}

	/**
	 * count and type are passed as given; the handler receives a RecommendUserListModel.
	 */
	public static Observable<BeanResponse<RecommendUserListModel>> getRecFriends(HttpCallback<BeanResponse<RecommendUserListModel>> callback , int count , int type) {

		RecommendReqParam param = new RecommendReqParam();
		param.count = count;
		param.type = type;
		BeanResponse<RecommendUserListModel> rspInkeDefault = new BeanResponse<RecommendUserListModel>(RecommendUserListModel.class);
		return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
	}

	@URLBuilder.RequestConfig(name = "USER_RECOMMEND1", builder = InkeDefaultURLBuilder.class)
	private static class RecommendReqParam extends ParamEntity {
		public int count;
		public int type;
	}

	/**
	 * The keyword is sent with the start and count paging values and is not checked for null or
	 * emptiness here.
	 */
	public static Observable<BeanResponse<SearchUserResultModel>> getSearchUserResult(HttpCallback<BeanResponse<SearchUserResultModel>> callback , String keyowrd , int start , int count) {

		SearchUserReqParam param = new SearchUserReqParam();
		param.keyword = keyowrd;
		param.start = start;
		param.count = count;
		BeanResponse<SearchUserResultModel> rspInkeDefault = new BeanResponse<SearchUserResultModel>(SearchUserResultModel.class);


		return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);

	}

	@URLBuilder.RequestConfig(name = "USER_SEARCH", builder = InkeDefaultURLBuilder.class)
	private static class SearchUserReqParam extends ParamEntity {
		public String keyword;
		public int start;
		public int count;
		/**
		 * Every search sends apiv 1.0, because no caller can set it.
		 */
		public float apiv = 1.0f;
	}

	/**
	 * Default handler for getUserInfo when the caller passes no callback.
	 */
	private static class RefreshUserInfoCallback implements HttpCallback<BeanResponse<UserResultModel>>{

		@Override
		public void onSuccess(BeanResponse<UserResultModel> rsp) {
			if(rsp != null){
				UserResultModel userResultModel = rsp.getData();
				if(userResultModel != null){
					// If the user is missing, UserManager is left unchanged but message 50103 is
					// still posted, as long as the response carried data.
					UserModel data = userResultModel.user;
					if(data != null){
						UserManager.getInstance().updateUser(data);
					}
					MessageDispatcher.getInstance().postMessage(50103, 1, 0, null);
				}
			}
		}

		@Override
		public void onFail(int errCode, String errMsg) {
			// 操作失败提示
			if (TextUtils.isEmpty(errMsg) && StringUtils.isBlank(ErrorMessages.getErrorMessage(errCode))) {
				AppContexts.getString4(R.string.operation_failure);
			}
			// This fixed text is shown on every failure, whatever errCode and errMsg hold.
			ToastUtil.show("数据请求失败，请稍后再试～");
		}
	}

	/**
	 * A null callback does not mean "no handler": RefreshUserInfoCallback then writes the fetched
	 * user into UserManager and posts message 50103.
	 */
	public static Observable<BeanResponse<UserResultModel>> getUserInfo(HttpCallback<BeanResponse<UserResultModel>> callback , int id) {

		UserInfoReqParam param = new UserInfoReqParam();
		param.id = id;
		// Also the field's default; setting it here keeps album data in every request from this
		// method.
		param.with_album = true;
		BeanResponse<UserResultModel> rspInkeDefault = new BeanResponse<UserResultModel>(UserResultModel.class);
		Observable<BeanResponse<UserResultModel>> responseObservable = null;
		if(callback == null){
			responseObservable = HttpRequests.send(param, rspInkeDefault, new RefreshUserInfoCallback(), (byte) 0);
		}else {
			responseObservable = HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
		}
		return responseObservable;
	}

	/**
	 * Shares the USER_INFO endpoint with UserInfoUpStarParam, which sends req_type instead of
	 * with_album.
	 */
	@URLBuilder.RequestConfig(name = "USER_INFO", builder = InkeDefaultURLBuilder.class)
	private static class UserInfoReqParam extends ParamEntity {
		public int id;
		public boolean with_album = true;
	}

	/**
	 * The handler receives relation counts for the given user id.
	 */
	public static Observable<BeanResponse<UserNumrelationsModel>> getRelationNum(HttpCallback<BeanResponse<UserNumrelationsModel>> callback , int id) {

		RelationNumReqParam param = new RelationNumReqParam();
		param.id = id;

		BeanResponse<UserNumrelationsModel> rspInkeDefault = new BeanResponse<UserNumrelationsModel>(UserNumrelationsModel.class);
		return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);

	}

	@URLBuilder.RequestConfig(name = "USER_RELATION_NUMRELATIONS", builder = InkeDefaultURLBuilder.class)
	private static class RelationNumReqParam extends ParamEntity {
		public int id;
	}

	/**
	 * Reads one raw app-config value; the key is fixed, so callers choose only the handler.
	 */
	public static Observable<BeanResponse<UserFollowMaxModel>> getFollowMaxNum(HttpCallback<BeanResponse<UserFollowMaxModel>> callback) {

		FollowMaxReqParam param = new FollowMaxReqParam();
		param.key = "follow_tab_max_follow_num";

		BeanResponse<UserFollowMaxModel> rspInkeDefault = new BeanResponse<UserFollowMaxModel>(UserFollowMaxModel.class);
		return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);

	}

	@URLBuilder.RequestConfig(name = "APPCONFIG_GET_RAW", builder = InkeDefaultURLBuilder.class)
	private static class FollowMaxReqParam extends ParamEntity {
		public String key;
	}

	/**
	 * All three values are strings and are sent as given, with no null checks.
	 */
	public static Observable<BeanResponse<CreatorRoomLabelModel>> getLablesNum(HttpCallback<BeanResponse<CreatorRoomLabelModel>> callback , String uid , String publisher , String source) {

		LablesReqParam param = new LablesReqParam();
		param.uid = uid;
		param.publisher = publisher;
		param.source = source;

		BeanResponse<CreatorRoomLabelModel> rspInkeDefault = new BeanResponse<CreatorRoomLabelModel>(CreatorRoomLabelModel.class);
		return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);

	}

	@URLBuilder.RequestConfig(name = "USER_OWNER_LABEL", builder = InkeDefaultURLBuilder.class)
	private static class LablesReqParam extends ParamEntity {
		public String uid;
		public String publisher;
		public String source;
	}

	/**
	 * gender and verified are boxed, so callers can leave them null; updateUserInfo copies every
	 * argument straight in.
	 */
	@URLBuilder.RequestConfig(name = "USER_UPDATE_INFO", builder = InkeDefaultURLBuilder.class)
	private static class UpdateUserInfoParam extends ParamEntity {
		public String nick;
		public Integer gender;
		public String portrait;
		public Integer verified;
		public String verified_reason;
		public String location;
		public String description;
		public String birth;
	}

	/**
	 * The third-party logins' form: the birthday is left as it is.
	 */
	public Observable<BeanResponse<BaseModel>> updateUserInfo(HttpCallback<BeanResponse<BaseModel>> callback , String nick , Integer gender , String portrait , Integer verified , String verified_reason , String location , String description) {
		return updateUserInfo(callback, nick, gender, portrait, verified, verified_reason, location, description, null);
	}

	/**
	 * No field is validated or defaulted; nulls passed in stay null in the request.
	 */
	public Observable<BeanResponse<BaseModel>> updateUserInfo(HttpCallback<BeanResponse<BaseModel>> callback , String nick , Integer gender , String portrait , Integer verified , String verified_reason , String location , String description , String birth) {

		UpdateUserInfoParam param = new UpdateUserInfoParam();
		param.nick = nick;
		param.gender = gender;
		param.portrait = portrait;
		param.verified = verified;
		param.verified_reason = verified_reason;
		param.location = location;
		param.description = description;
		param.birth = birth;

		BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<BaseModel>(BaseModel.class);
		return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
	}



	/**
	 * Filled by getUserRelation on success and changed in place by the follow and unfollow
	 * callbacks. A key may map to null after clearUserRelationCache, and readers here treat that
	 * the same as a missing key.
	 */
	private static HashMap<String, UserRelationModel> mUserRelationCache = new HashMap<>();

	/**
	 * Puts null rather than removing the key; get then returns null, so the next getUserRelation
	 * skips the cached step and reloads.
	 */
	public static void clearUserRelationCache(int userIdString) {
		String cacheKey = getUserRelationCacheKey(userIdString);
		mUserRelationCache.put(cacheKey, null);
	}

	/**
	 * 查询关系
	 */
	public void getUserRelation(final UserRelationCallback outHandler, final int userIdString) {
		String cacheKey = getUserRelationCacheKey(userIdString);
		UserRelationModel userRelationModel = mUserRelationCache.get(cacheKey);
		if (userRelationModel != null) {
			outHandler.onRelationLoaded(userRelationModel);
		}
		HttpCallback<BeanResponse<UserRelationModel>> userRelationCallback = new HttpCallback<BeanResponse<UserRelationModel>>() {
			@Override
			public void onSuccess(BeanResponse<UserRelationModel> rsp) {
				UserRelationModel model = rsp.getData();
				// A response without data neither calls the handler nor touches the cache, so the
				// old entry stays.
				if (model != null) {
					if (outHandler != null) {
						outHandler.onRelationLoaded(model);
					}
					// The handler sees the fresh model before it is cached; a null outHandler
					// still lets the cache be updated.
					mUserRelationCache.put(cacheKey, model);
				}
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				if (outHandler != null) {
					outHandler.onError(errCode, errMsg);
				}
			}
		};
		GetUserRelationParam param = new GetUserRelationParam();
		param.id = String.valueOf(userIdString);

		BeanResponse<UserRelationModel> rspInkeDefault = new BeanResponse<UserRelationModel>(UserRelationModel.class);
		// Uses RequestSender.requestGet directly, not HttpRequests.send, and subscribes here, so
		// callers get results only through outHandler.
		RequestSender.getInstance(AppContexts.getAppContext()).requestGet(param, rspInkeDefault, userRelationCallback, (byte) 0).subscribe();
	}

	/**
	 * Same endpoint as RequestUserRelationParams, but public; getUserRelation uses this one.
	 */
	@URLBuilder.RequestConfig(name = "USER_RELATION_RELATION", builder = InkeDefaultURLBuilder.class)
	public static class GetUserRelationParam extends ParamEntity {
		public String id;
	}

	@URLBuilder.RequestConfig(name = "USER_RELATION_RELATION", builder = InkeDefaultURLBuilder.class)
	private static class RequestUserRelationParams extends ParamEntity {
		public String id;
	}

	/**
	 * 查询关系 (不走cache)
	 */
	public static Observable<BeanResponse<UserRelationModel>> getUserRelationWithoutCache(int userIdString, HttpCallback<BeanResponse<UserRelationModel>> callback) {
		RequestUserRelationParams params = new RequestUserRelationParams();
		params.id = String.valueOf(userIdString);
		return HttpRequests.send(params, new BeanResponse<UserRelationModel>(UserRelationModel.class), callback, (byte) 0);
	}

	/**
	 * Concatenates the prefix and the decimal id; distinct ids always give distinct keys.
	 */
	private static String getUserRelationCacheKey(int userIdString) {
		return USER_RELATION_PREFIX + userIdString;
	}

	/**
	 * No callback is passed, so the result reaches callers only through the returned Observable.
	 */
	public static Observable<BeanResponse<UserAccountInOutResultModel>> getUserStatisticInOut(int userId) {
		UserStatisticCountRequestParams params = new UserStatisticCountRequestParams();
		params.id = String.valueOf(userId);
		return HttpRequests.send(params, new BeanResponse<UserAccountInOutResultModel>(UserAccountInOutResultModel.class), null, (byte) 0);
	}

	@URLBuilder.RequestConfig(name = "USER_STATISTIC_INOUT", builder = InkeDefaultURLBuilder.class)
	private static class UserStatisticCountRequestParams extends ParamEntity {
		String id;
	}

	/**
	 * Pages through contributors by start and count, with results only through the Observable.
	 */
	public static Observable<BeanResponse<GiftContributorListModel>> getUserStatisticContribution(int id, int start,
																								  int count) {
		UserStatisticContributionRequestParams params = new UserStatisticContributionRequestParams();
		params.id = id;
		params.start = start;
		params.count = count;
		return HttpRequests.send(params, new BeanResponse<GiftContributorListModel>(GiftContributorListModel.class), null, (byte) 0);
	}

	@URLBuilder.RequestConfig(name = "USER_STATIATIC_CONTRIBUTION", builder = InkeDefaultURLBuilder.class)
	private static class UserStatisticContributionRequestParams extends ParamEntity {
		int id;
		int start;
		int count;
	}

	/**
	 * Returns a new single-element list whose one UidModel carries liveUserId.
	 */
	private static ArrayList<LiveNetManager.UidModel> getPrivilegeParams(int liveUserId) {
		ArrayList<LiveNetManager.UidModel> uids = new ArrayList<LiveNetManager.UidModel>();
		LiveNetManager.UidModel uidModel = new LiveNetManager.UidModel();
		uidModel.uid = liveUserId;
		uids.add(uidModel);
		return uids;
	}

	public static Observable<BeanResponse<UserRankResultModel>> getUserRank(int id) {
		UserRankRequestParams params = new UserRankRequestParams();
		params.id = id;
		return HttpRequests.send(params, new BeanResponse<UserRankResultModel>(UserRankResultModel.class), null, (byte) 0);
	}

	@URLBuilder.RequestConfig(name = "USER_RANK", builder = InkeDefaultURLBuilder.class)
	private static class UserRankRequestParams extends ParamEntity {
		int id;
	}

	/**
	 * Requests a card for one user id; the id goes into a field named requid.
	 */
	public static Observable<BeanResponse<BillBoardCardModel>> getBillBoardCard(int req_uid) {
		BillBoardCardRequestParams params = new BillBoardCardRequestParams();
		params.requid = req_uid;
		return HttpRequests.send(params, new BeanResponse<BillBoardCardModel>(BillBoardCardModel.class), null, (byte) 0);
	}

	/**
	 * Same endpoint as getBillBoardCard, with the live user's id added to the request.
	 */
	public static Observable<BeanResponse<BillBoardCardModel>> getBillVipBoardCard(int req_uid, int live_uid) {
		VipBoardCardRequestParams params = new VipBoardCardRequestParams();
		params.requid = req_uid;
		params.live_uid = live_uid;
		return HttpRequests.send(params, new BeanResponse<BillBoardCardModel>(BillBoardCardModel.class), null, (byte) 0);
	}

	@URLBuilder.RequestConfig(name = "BILL_BOARD_CARD", builder = InkeDefaultURLBuilder.class)
	private static class VipBoardCardRequestParams extends ParamEntity {
		int requid;
		int live_uid;
	}

	@URLBuilder.RequestConfig(name = "BILL_BOARD_CARD", builder = InkeDefaultURLBuilder.class)
	private static class BillBoardCardRequestParams extends ParamEntity {
		int requid;
	}

	/**
	 * The numeric id is sent as a string in user_id.
	 */
	public static Observable<BeanResponse<PersonActivityModel>> getPersonActivity(HttpCallback<BeanResponse<PersonActivityModel>> handler, int userId) {
		RequestPersonActivityParam requestPersonActivityParam = new RequestPersonActivityParam();
		requestPersonActivityParam.user_id = String.valueOf(userId);
		BeanResponse<PersonActivityModel> rsp = new BeanResponse<PersonActivityModel>(PersonActivityModel.class);

		return HttpRequests.send(requestPersonActivityParam, rsp, handler, (byte) 0);
	}

	@URLBuilder.RequestConfig(name = "PERSON_ACTIVTITY", builder = InkeDefaultURLBuilder.class)
	static class RequestPersonActivityParam extends ParamEntity{
		public String user_id;
	}

	@URLBuilder.RequestConfig(name = "LIVE_HOST_LABEL", builder = InkeDefaultURLBuilder.class)
	static class UserBeautifulMarkParam extends ParamEntity{
		public int hostuid;
	}

	/**
	 * The user id is sent in the hostuid field for the host-label endpoint.
	 */
	public static Observable<BeanResponse<UserBeautifulModel>> getUserBeautifulMark(HttpCallback<BeanResponse<UserBeautifulModel>> callback, int userId) {
		UserBeautifulMarkParam param = new UserBeautifulMarkParam();
		param.hostuid = userId;

		BeanResponse<UserBeautifulModel> rsp = new BeanResponse<UserBeautifulModel>(UserBeautifulModel.class);

		return HttpRequests.send(param, rsp, callback, (byte) 0);
	}

	/**
	 * Does nothing when context is null, when requireLogin returns false, or when there is no
	 * current user or no current live with a creator; otherwise it follows that creator.
	 */
	public static void followClick(String from, Context context){
		if (context == null) return;
		if (UserManager.getInstance().requireLogin(context)) {
			UserModel loginUser = UserManager.getInstance().getCurrentUser();
			if (loginUser != null && RoomManager.ins().currentLive != null && RoomManager.ins().currentLive.creator != null) {
				// Goes through the counting followUser, so the click also increments the follow
				// counter.
				followUser(RoomManager.ins().currentLive.creator, new FollowStatusCallback() {

					@Override
					public void onStart() {
					}


					@Override
					public void onFollowStatus(boolean isFollow) {
					}

					@Override
					public void onFail() {
						// Failures show only this generic toast, and the onFollowStatus result is
						// ignored; followUserHttp's callback may show its own toast first.
						ToastUtil.show(AppContexts.getString4(R.string.follow_fail));
					}
				});

			}
		}
	}


	/**
	 * 个人主页资料修改
	 */
	@URLBuilder.RequestConfig(name = "USER_UPDATE_PROFILE", builder = InkeDefaultURLBuilder.class)
	private static class UpdateUserProfileParam extends ParamEntity {
		public String nick;
		public String optype;
		public Integer gender;
		public String portrait;
		public Integer verified;
		public String verified_reason;
		public String location;
		public String description;
		public String birth;
		public String emotion;
		public String profession;
		public String hometown;
		public String album1;
		public String album2;
	}


	/**
	 * The public argument order puts profession third, while the private overload takes it after
	 * hometown; portrait, albums and optype are sent as null.
	 */
	public static Observable<BeanResponse<UserModifyResult>> updateUserProfile(HttpCallback<BeanResponse<UserModifyResult>> callback, String nick, int gender, String profession,
																			   int verified, String verified_reason, String location,
																			   String description, String birth, String emotion, String hometown) {

		return updateUserProfile(callback, nick, gender, verified, verified_reason, location, description, birth, emotion, hometown, profession, null, null, null, null);
	}

	/**
	 * ChangeUserInfoCallback without a dialog updates UserManager on success and toasts on
	 * failure; the caller must still subscribe to the result.
	 */
	public static Observable<BeanResponse<UserModifyResult>> updateUserProfile(String nick, int gender, String profession,
																			   int verified, String verified_reason, String location,
																			   String description, String birth, String emotion, String hometown) {
		return updateUserProfile(new ChangeUserInfoCallback(null, false, null), nick, gender, verified, verified_reason, location, description, birth, emotion, hometown, profession, null, null, null, null);
	}

	public static void updateUserPortrait(Context context, boolean showLoadingDialog, String content, String portrait, String album_1, String album_2, String optype) {
		// At least one of portrait, album_1 or album_2 must be non-empty; otherwise a toast is
		// shown and no request is made.
		if (TextUtils.isEmpty(portrait) && TextUtils.isEmpty(album_1) && TextUtils.isEmpty(album_2)) {
			ToastUtil.show(AppContexts.getString4(R.string.userhome_empty_portrait_url));
			return;
		}
		if (showLoadingDialog) {
			// Any dialog still stored from an earlier call is dismissed first, so at most one
			// dialog from this method is left on screen.
			if (loadingDialog != null) {
				UserViewHelper.dismissDialog(loadingDialog);
			}
			loadingDialog = new LoadingDialog(context);
			// Uses the default updating text when content is null or empty.
			loadingDialog.setMessage(TextUtils.isEmpty(content) ? AppContexts.getString4(R.string.userhome_updating_userinfo) : content);
			loadingDialog.show();
		}

		// The -1 values leave gender and verified unset; this method subscribes itself, so the
		// request needs no further action from the caller.
		updateUserProfile(new ChangeUserInfoCallback(context, showLoadingDialog, content), null, -1, -1, null, null, null, null, null, null, null, portrait, album_1, album_2, optype).subscribe();
	}

	/**
	 * Only the portrait is required here; the albums are sent as null and no dialog is shown.
	 */
	public static void updateUserPortrait(HttpCallback<BeanResponse<UserModifyResult>> callback, String portrait, String optype) {
		if (TextUtils.isEmpty(portrait)) {
			ToastUtil.show(AppContexts.getString4(R.string.userhome_empty_portrait_url));
			return;
		}
		updateUserProfile(callback, null, -1, -1, null, null, null, null, null, null, null, portrait, null, null, optype).subscribe();
	}

	/**
	 * gender and verified use -1 to mean "leave unset", so their boxed fields stay null; the
	 * string fields are copied as given.
	 */
	private static Observable<BeanResponse<UserModifyResult>> updateUserProfile(HttpCallback<BeanResponse<UserModifyResult>> callback, String nick, int gender, int verified,
																				String verified_reason, String location, String description, String birth, String emotion, String hometown,
																				String profession,
																				String portrait, String album_1, String album_2, String optype) {
		UpdateUserProfileParam param = new UpdateUserProfileParam();
		param.nick = nick;
		// The description block below decides the final value: "del" when description is "",
		// "set" when it is non-empty, and otherwise the passed optype when it is not null. With
		// nick "a", description null and optype null, the "set" chosen for the nick is sent.
		if (nick != null) {
			param.optype = "set";
		}
		// For example, gender -1 leaves param.gender null, while gender 0 sends 0.
		if (-1 != gender) {
			param.gender = gender;
		}
		param.portrait = portrait;
		if (-1 != verified) {
			param.verified = verified;
		}
		param.verified_reason = verified_reason;
		param.location = location;
		param.description = description;
		param.birth = birth;
		param.emotion = emotion;
		param.hometown = hometown;
		param.profession = profession;
		param.portrait = portrait;
		param.album1 = album_1;
		param.album2 = album_2;
		if (description != null) {
			if (description.equals("")) {
				param.optype = "del";
			} else {
				param.optype = "set";
			}
		} else if (optype != null) {
			param.optype = optype;
		}
		// The caller's callback, which may be null, receives the parsed UserModifyResult.
		BeanResponse<UserModifyResult> rspInkeDefault = new BeanResponse<UserModifyResult>(UserModifyResult.class);
		return HttpRequests.send(param, rspInkeDefault, callback, (byte) 0);
	}

	;

	/**
	 * Same USER_INFO endpoint as getUserInfo, but with req_type "badge_list" and no with_album
	 * field; there is no callback, so the result comes only through the Observable.
	 */
	public static Observable<BeanResponse<UserResultModel>> getUpStarInfo(int uid) {
		UserInfoUpStarParam param = new UserInfoUpStarParam();
		param.id = uid;
		param.req_type = "badge_list";
		BeanResponse<UserResultModel> rspInkeDefault = new BeanResponse<UserResultModel>(UserResultModel.class);
		return HttpRequests.send(param, rspInkeDefault, null, (byte) 0);
	}

	@URLBuilder.RequestConfig(name = "USER_INFO", builder = InkeDefaultURLBuilder.class)
	private static class UserInfoUpStarParam extends ParamEntity {
		public int id;
		public String req_type;
	}

	/**
	 * Holder for the lazily created singleton returned by getImpl.
	 */
	private final static class HolderClass {
		private final static UserInfoCtrl INSTANCE = new UserInfoCtrl();
	}

	/**
	 * 更新资料Http Callback
	 */
	private static class ChangeUserInfoCallback implements HttpCallback<BeanResponse<UserModifyResult>> {

		private boolean needLoadingDialog = false;

		public ChangeUserInfoCallback(Context context, boolean is, String content) {
			this.needLoadingDialog = is;
		}

		@Override
		public void onSuccess(BeanResponse<UserModifyResult> rsp) {

			// The shared static dialog is dismissed before the response is handled, so it closes
			// even when the data is empty.
			if (needLoadingDialog) {
				UserViewHelper.dismissDialog(loadingDialog);
			}
			if (rsp != null) {
				UserModifyResult userResultModel = rsp.getData();
				if (userResultModel != null) {
					UserModel data = userResultModel.getUser();
					if (data != null) {
						UserManager.getInstance().updateUser(data);
					}
					// Posts the same message 50103 as RefreshUserInfoCallback, so listeners react
					// the same to a refresh or an edit.
					MessageDispatcher.getInstance().postMessage(50103, 1, 0, null);
				}
			}
		}

		@Override
		public void onFail(int errCode, String errMsg) {
			// 操作失败提示
			if (982 == errCode) {
				errMsg = AppContexts.getString4(R.string.userhome_sensitive_word_error);
			} else if (TextUtils.isEmpty(errMsg)) {
				errMsg = ErrorMessages.getErrorMessage(errCode);
				if (StringUtils.isBlank(errMsg)) {
					errMsg = AppContexts.getString4(R.string.operation_failure);
				}
			}
			ToastUtil.show(errMsg);
			// On failure the dialog closes after the toast, the reverse of the success path's
			// order.
			if (needLoadingDialog) {
				UserViewHelper.dismissDialog(loadingDialog);
			}
		}
	}
}
