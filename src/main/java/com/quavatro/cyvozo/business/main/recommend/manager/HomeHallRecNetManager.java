/*
 * Builds parameter objects for the home hall recommendation, city card, live info, dislike, gold
 * slot and sub-tab endpoints, and returns each request as an Rx Observable of a typed response.
 * Each public static method fills one nested param class. That class's ApiEndpoint annotation
 * names the URL key and the URL builder. Most calls go through HttpRequester.requestGet, while the
 * delete and sub-tab calls go through HttpRequestHelper.request. The static sessionId is shared:
 * getWholePageRecommend renews it when offset is 0, and the dislike-replace and gold-slot requests
 * send whatever value it holds at that moment.
 */
package com.quavatro.cyvozo.business.main.recommend.manager;

import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.business.main.model.tab.MainTabManager;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecResultModel;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeSubTabResultEntity;
import com.quavatro.cyvozo.business.room.entity.live.HomePageResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveDislikeReplaceModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequestHelper;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.tabsdk.TabCategory;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpRequester;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class HomeHallRecNetManager {
	/**
	 * Starts empty, so a dislike or gold request made before any first-page whole-page request
	 * sends an empty session id. In this class only getWholePageRecommend assigns it.
	 */
	public static String sessionId = "";
	//首页大厅卡片推荐api
	public static Observable<ObjectResponse<HomeRecResultModel>> getWholePageRecommend(int req_type,
	                                                                                   int refurbish_mode,
	                                                                                   int slide_pos,
	                                                                                   int offset) {
		WholePageParam param = new WholePageParam();
		// Reads the stored preference under "CHOICE_SEX_ZIP", falling back to 0 when it is unset,
		// and sends it as interest.
		int sex = PreferenceManager.getInstance().getInt("CHOICE_SEX_ZIP", 0);

		param.longitude = GeoLocation.getInstance().longitude;
		param.latitude = GeoLocation.getInstance().latitude;
		param.location = GeoLocation.getInstance().country;

		//城市分类tab
		TabCategory category = MainTabManager.getInstance().getSelectedCity();
		// Sends key and title joined by a comma, e.g. key "a1" and title "X" give "a1,X". With no
		// selected city the field stays null.
		if(category != null) {
			param.city_tab_key = category.getTab_key() + "," + category.getTab_title();
		}

		UserModel model = UserManager.getInstance().getCurrentUser();
		// With no current user, fixed fallback values 3 and 0 are sent for gender and level.
		if(model != null) {
			param.gender = model.gender;
			param.user_level = model.level;
		} else {
			param.gender = 3;
			param.user_level = 0;
		}

		param.req_type = req_type;
		param.refurbish_mode = refurbish_mode;
		param.offset = offset;

		// Attaches the previous live room's uid, stay time and card position as RoomManager
		// currently holds them.
		param.live_uid = RoomManager.ins().prevLiveUid;
		param.stay_time = RoomManager.ins().preLiveStayTime;
		param.card_pos = RoomManager.ins().preLiveCardPos;

		// A request for offset 0 opens a new session whose id is the current time in milliseconds
		// as a decimal string. Requests with a later offset reuse that id, so paged results share
		// one session.
		if(offset == 0) {
			sessionId = System.currentTimeMillis() + "";
		}

		param.session_id = sessionId;
		// The slide position is set only for refurbish mode 1 and is clamped at zero, e.g. -3
		// becomes 0. In other modes it keeps its default of 0.
		if(refurbish_mode == 1) {
			param.slide_pos = Math.max(0, slide_pos);
		}
		param.interest = sex;
		// Fixed at 2.0 for this endpoint; the gold slot request sends 1.0.
		param.crv = 2.0f;

		ObjectResponse<HomeRecResultModel> rsp = new ObjectResponse<>(HomeRecResultModel.class);
		return HttpRequester.getInstance(AppContextUtils.getAppContext().getApplicationContext()).requestGet(param,rsp,null, (byte) 0);
	}

	/**
	 * The urlKey "CARD_RECOMMEND" selects the endpoint, and InkeDefaultURLBuilder is the builder
	 * used for it.
	 */
	@RequestAnnotations.ApiEndpoint(urlKey = "CARD_RECOMMEND", option = true, builder = InkeDefaultURLBuilder.class)
	private static class WholePageParam extends ParamEntity {
		String location;
		String latitude;
		String longitude;
		int interest;
		int offset;
		int refurbish_mode;
		int req_type;
		int slide_pos;

		String city_tab_key;
		int gender;
		int user_level;

		int live_uid;
		int stay_time;
		int card_pos;
		String session_id;

		float crv;
	}


	//同城卡片推荐
	public static Observable<ObjectResponse<HomeRecResultModel>> getAreaPageRecommend(String area, int offset) {
		AreaPageParam param = new AreaPageParam();
		int sex = PreferenceManager.getInstance().getInt("CHOICE_SEX_ZIP", 0);
		// Uses the caller's area as location instead of the GeoLocation country, and sends no
		// session id.
		param.location = area;
		param.interest = sex;
		param.offset = offset;

		ObjectResponse<HomeRecResultModel> rsp = new ObjectResponse<>(HomeRecResultModel.class);
		return HttpRequester.getInstance(AppContextUtils.getAppContext().getApplicationContext()).
				requestGet( param, rsp, null, (byte) 0);
	}

	@RequestAnnotations.ApiEndpoint(urlKey = "API_LIVE_CITY_CARD_RECOMMEND", option = true, builder = InkeDefaultURLBuilder.class)
	private static class AreaPageParam extends ParamEntity {
		String location;
		int interest;
		int offset;
		/**
		 * The city card request always carries channel 2.
		 */
		public int channel_id = 2;
	}

	public static Observable<ObjectResponse<HomePageResultModel>> getLiveInfos(String id) {
		ReqLiveInfosParam param = new ReqLiveInfosParam();
		param.id = id;
		// Always requests with multiaddr set to 1.
		param.multiaddr = 1;
		ObjectResponse<HomePageResultModel> rsp = new ObjectResponse<>(HomePageResultModel.class);
		return HttpRequester.getInstance(AppContextUtils.getAppContext().getApplicationContext())
				.requestGet(param, rsp, null, (byte) 0);
	}

	@RequestAnnotations.ApiEndpoint(urlKey = "LIVE_INFOS", builder = InkeDefaultURLBuilder.class)
	private static class ReqLiveInfosParam extends ParamEntity {
		String id;
		int multiaddr;
	}


	//换一批
	public static Observable<ObjectResponse<LiveDislikeReplaceModel>> getDislikeReplace(String has_shown_uids) {
		ReqDislikeReplaceParam param = new ReqDislikeReplaceParam();
		// The channel is the string "0". The shown uids are passed through unchanged, and the
		// current shared sessionId links this batch to the last whole-page session.
		param.channel_id = "0";
		param.has_shown_uids = has_shown_uids;
		param.session_id = sessionId;
		ObjectResponse<LiveDislikeReplaceModel> rsp = new ObjectResponse<>(LiveDislikeReplaceModel.class);
		return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestGet(param,rsp, null, (byte) 0);
	}

	@RequestAnnotations.ApiEndpoint(urlKey = "LIVE_RECOMMEND", option = true, builder = InkeDefaultURLBuilder.class)
	private static class ReqDislikeReplaceParam extends ParamEntity {
		public String channel_id;
		public String has_shown_uids;
		public String session_id;
	}


	//删除不喜欢
	public static Observable<ObjectResponse<BaseModel>> deleteRecommendLive(String type,
	                                                                         String uid_delete,
	                                                                         String card_delete,
	                                                                         String delete_reason) {
		ReqRecommendLiveDeleteParam param = new ReqRecommendLiveDeleteParam();
		param.type = type;
		param.uid_delete = uid_delete;
		param.card_delete = card_delete;
		param.delete_reason = delete_reason;
		ObjectResponse<BaseModel> rsp = new ObjectResponse<>(BaseModel.class);
		// Unlike the fetches above, this request goes through HttpRequestHelper.request instead of
		// HttpRequester.requestGet.
		return HttpRequestHelper.request(param,rsp,null, (byte) 0);
	}

	@RequestAnnotations.ApiEndpoint(urlKey = "LIVE_RECOMMEND_DELETE", option = true, builder = InkeDefaultURLBuilder.class)
	static class ReqRecommendLiveDeleteParam extends ParamEntity {
		public String type;
		public String uid_delete;
		public String card_delete;
		public String delete_reason;
		public String channel_id = "0";
	}


	//金牌推荐位
	public static Observable<ObjectResponse<HomeRecResultModel>> getGoldOfficial(int entry_page) {
		ReqGoldOfficialParam param = new ReqGoldOfficialParam();
		param.crv = 1f;
		param.channel_id = 0;

		// Only the tab key is sent here, not the "key,title" form used by the whole-page request.
		// With no selected city it stays null.
		TabCategory category = MainTabManager.getInstance().getSelectedCity();
		if(category != null) {
			param.tab_key = category.getTab_key();
		}
		param.session_id = sessionId;
		param.entry_page = entry_page;

		ObjectResponse<HomeRecResultModel> rsp = new ObjectResponse<>(HomeRecResultModel.class);
		return HttpRequester.getInstance(AppContextUtils.getAppContext()).requestGet(param, rsp, null, (byte) 0);
	}

	@RequestAnnotations.ApiEndpoint(urlKey = "API_LIVE_CARD_OPER", builder = InkeDefaultURLBuilder.class)
	static class ReqGoldOfficialParam extends ParamEntity {
		public float crv;

		public int channel_id = 0;
		public String tab_key;
		public String session_id;
		public int entry_page;
	}


	// 获取首页次级tab
	public static Observable<ObjectResponse<HomeSubTabResultEntity>> getHomeSubTabs() {
		ReqHomeHallSubTabParam param = new ReqHomeHallSubTabParam();
		param.longitude = GeoLocation.getInstance().longitude;
		param.latitude = GeoLocation.getInstance().latitude;
		param.location = GeoLocation.getInstance().country;
		// Stays 0 when no user is logged in or no current user exists; otherwise it is gender plus
		// one, e.g. gender 0 gives 1. This value does not come from the "CHOICE_SEX_ZIP"
		// preference that the other requests use.
		int interest = 0; //性别标签
		if(UserManager.getInstance().isLoggedIn()) {
			UserModel userModel = UserManager.getInstance().getCurrentUser();
			if(userModel != null) {
				interest = userModel.gender + 1;
			}
		}
		param.interest = interest;
		return HttpRequestHelper.request(param,new ObjectResponse<>(HomeSubTabResultEntity
				.class),null, (byte) 0);
	}

	@RequestAnnotations.ApiEndpoint(urlKey = "LIVE_SUB_NAVIGATION", option = true, builder = InkeDefaultURLBuilder.class)
	private static class ReqHomeHallSubTabParam extends ParamEntity {
		String longitude;
		String latitude;
		String location;
		int interest;
	}
}
