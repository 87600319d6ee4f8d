/*
 * Asks for the current user's nickname status with a request that has no fields of its own, and
 * reports the outcome through NickNameStatusListener.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.entity.NickNameStatusModel;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

public class UserInfo {

	/**
	 * Declares no fields, so RequestConfig alone selects what is sent.
	 */
	@URLBuilder.RequestConfig(name = "NICK_SEARCH", builder = InkeDefaultURLBuilder.class)
	static class RequestNickNameStatusParam extends ParamEntity {
		
	}

	public static interface NickNameStatusListener {
		/**
		 * 请求成功
		 * @param nickNameStatusModel
		 */
		void onStatusSuccess(NickNameStatusModel nickNameStatusModel);

		/**
		 * 请求失败
		 */
		void onStatusFail();
	}

	/**
	 * Subscribes immediately, so the request runs when this is called. Each outcome calls exactly
	 * one listener method. onStatusSuccess runs only when the reply is non-null, marked success
	 * and carries a model. A null reply, success false, missing data or a transport failure all go
	 * to onStatusFail.
	 */
	public void getNickNameStatus(final NickNameStatusListener nickNameStatusListener) {
		RequestNickNameStatusParam requestNickNameStatusParam = new RequestNickNameStatusParam();
		BeanResponse<NickNameStatusModel> rsp = new BeanResponse<NickNameStatusModel>(NickNameStatusModel.class);

		HttpRequests.send(requestNickNameStatusParam, rsp, new HttpCallback<BeanResponse<NickNameStatusModel>>() {
			@Override
			public void onSuccess(BeanResponse<NickNameStatusModel> rsp) {
				if (rsp == null || !rsp.success) {
					nickNameStatusListener.onStatusFail();
				} else {
					NickNameStatusModel nickNameStatusModel = rsp.getData();
					if (nickNameStatusModel == null) {
						nickNameStatusListener.onStatusFail();
					} else {
						nickNameStatusListener.onStatusSuccess(nickNameStatusModel);
					}
				}
			}

			@Override
			public void onFail(int code, String msg) {
				nickNameStatusListener.onStatusFail();

			}

		}, (byte) 0).subscribe();
	}
}
