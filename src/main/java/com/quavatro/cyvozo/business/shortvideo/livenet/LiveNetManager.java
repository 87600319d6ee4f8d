/*
 * Builds a request object for one id and passes it, with a response wrapper typed to
 * LiveNowPublishResultModel and the caller's callback, to HttpRequester, returning the Observable
 * it gives back.
 */
package com.quavatro.cyvozo.business.shortvideo.livenet;

import com.quavatro.cyvozo.mechanism.http.HttpRequester;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.RequestAnnotations;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import rx.Observable;

public class LiveNetManager {
	public static Observable<ObjectResponse<LiveNowPublishResultModel>> requestLiveNowPublish(
			HttpCallback<ObjectResponse<LiveNowPublishResultModel>> listener,
			int id) {
		GetLiveNowPublishReq param = new GetLiveNowPublishReq();
		param.id = id;
		ObjectResponse<LiveNowPublishResultModel> rsp = new ObjectResponse(
				LiveNowPublishResultModel.class);
		return HttpRequester.request(
				param,
				rsp, listener, (byte) 0);
	}

	/**
	 * The URL comes from the LIVE_NOW_PUBLISH key through InkeDefaultURLBuilder; besides id, the
	 * fields hold multiaddr 1 and apiv 1.0 on every request.
	 */
	@RequestAnnotations.ApiEndpoint(urlKey = "LIVE_NOW_PUBLISH", urlBuilder = InkeDefaultURLBuilder.class)
	private static class GetLiveNowPublishReq extends ParamEntity {
        int id;
		int multiaddr = 1;
		public float apiv = 1.0f;
	}

}
