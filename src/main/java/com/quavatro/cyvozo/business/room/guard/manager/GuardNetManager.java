/*
 * Builds the four guard-related requests: the guard list, the purchase page, a purchase id, and
 * the purchase itself. Each public method fills a private ParamEntity subclass, whose ApiEndpoint
 * annotation supplies the URL key and the builder class. It then passes that object to
 * HttpRequester.request along with an ObjectResponse typed to the expected model, and returns the
 * resulting Observable. The class keeps no state, so the methods do not depend on each other's
 * calls.
 */
package com.quavatro.cyvozo.business.room.guard.manager;

import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyIDEntity;
import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyServerEntity;
import com.quavatro.cyvozo.business.room.guard.entity.GuardUserListServerEntity;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

/**
 * 守护相关的网络请求接口调用
 */

public class GuardNetManager {


	/**
	 * 守护榜列表
	 */
	@RequestAnnotations.ApiEndpoint(urlKey = "GUARD_PAGE", builder = InkeURLBuilder.class)
	private static class GuardUserListParam extends ParamEntity {
		public int publisher;
	}

	public static Observable<ObjectResponse<GuardUserListServerEntity>> getGuardUserList(int publisher, int page) {
		GuardUserListParam param = new GuardUserListParam();
		param.publisher = publisher;
		// The ObjectResponse is given the target class so the body is parsed into
		// GuardUserListServerEntity. Every request in this class passes the same trailing null and
		// zero byte arguments.
		return HttpRequester.request(param, new ObjectResponse(GuardUserListServerEntity.class), null, (byte) 0);
	}

	/**
	 * 守护购买页面获取数据信息
	 */
	@RequestAnnotations.ApiEndpoint(urlKey = "GUARD_BUY_PAGE", builder = InkeURLBuilder.class)
	private static class GuardBuyPageParam extends ParamEntity {
		public int publisher;
	}

	public static Observable<ObjectResponse<GuardBuyServerEntity>> getGuardBuyPage(int publisher) {
		GuardBuyPageParam param = new GuardBuyPageParam();
		param.publisher = publisher;
		return HttpRequester.request(param, new ObjectResponse(GuardBuyServerEntity.class), null, (byte) 0);
	}


	/**
	 * 获取购买守护id
	 */
	@RequestAnnotations.ApiEndpoint(urlKey = "GUARD_BILL_ID", builder = InkeURLBuilder.class)
	private static class GuardBuyIdParam extends ParamEntity {
		public int guard_id;
	}

	/**
	 * Requests a purchase id for the chosen guard option; the id comes back as a string in
	 * GuardBuyIDEntity.
	 */
	public static Observable<ObjectResponse<GuardBuyIDEntity>> getGuardBuyId(int guard_id) {

		GuardBuyIdParam param = new GuardBuyIdParam();
		param.guard_id = guard_id;
		return HttpRequester.request(param, new ObjectResponse(GuardBuyIDEntity.class), null, (byte) 0);
	}

	/**
	 * 购买守护信息
	 */
	@RequestAnnotations.ApiEndpoint(urlKey = "GUARD_BUY", builder = InkeURLBuilder.class)
	private static class GuardBuyParam extends ParamEntity {
		public int guard_id;//守护id
		public String id;//钻石支付id
		public int publisher;
		public String liveid;
	}


	/**
	 * Sends the option id, the id string, the publisher and the live id. The response is parsed
	 * into a plain BaseModel, which carries no purchase-specific fields.
	 */
	public static Observable<ObjectResponse<BaseModel>> buyGuard(int guard_id, String id, int publisher, String liveid) {
		GuardBuyParam param = new GuardBuyParam();
		param.id = id;
		param.guard_id = guard_id;
		param.publisher = publisher;
		param.liveid = liveid;
		return HttpRequester.request(param, new ObjectResponse(BaseModel.class), null, (byte) 0);

	}

}
