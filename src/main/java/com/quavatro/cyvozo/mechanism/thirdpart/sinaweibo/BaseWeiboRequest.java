/*
 * Base class for Weibo API calls. Subclasses hold the context, app key and OAuth token given at
 * construction and call request. That method checks its arguments, adds the token as the
 * access_token parameter and passes the call to the SDK's asynchronous runner, whose listener
 * receives the outcome.
 */
package com.quavatro.cyvozo.mechanism.thirdpart.sinaweibo;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * proxy for SDK Request
 *
 */
public abstract class BaseWeiboRequest {

    private static final String TAG = BaseWeiboRequest.class.getName();

	protected Context context;

	protected String appKey;

	protected Oauth2AccessToken accessToken;

	public BaseWeiboRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.context = context;
		this.appKey = appKey;
		this.accessToken = accessToken;
	}

	protected void request(String url, WeiboParameters params, String httpMethod,
			RequestListener listener) {

		// If any argument, including a null token, is missing or empty, the call only logs an
		// error and returns, so the listener is never called.
		if (accessToken == null || TextUtils.isEmpty(url) || params == null
				|| TextUtils.isEmpty(httpMethod) || listener == null) {

			LogUtil.e(TAG, "Argument error!");
			return;
		}

		params.put("access_token", accessToken.getToken());

		new AsyncWeiboRunner(context).requestAsync(url, params, httpMethod, listener);

	}
}
