/*
 * Registers the global JS-bridge handlers and provides native-to-JS pushes. register() installs
 * about a dozen global handlers, each wrapped in its own try, so one failed registration does not
 * stop the rest. The handlers report version, common HTTP params and user or room info, show
 * toasts, track follow clicks, sign URLs, read and write preferences, and route links.
 * sendNativeSocketMsg and turnTableRotation push data to the page under fixed message names.
 * encryptUrl, used by JSEncryptUrl, appends an MD5 signature and a random salt to URLs carrying
 * the marker parameter.
 */
package com.quavatro.cyvozo.common.webkit;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.link.UrlRouter;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeH5Service.InKeJsNativeRespCallback;
import com.quavatro.cyvozo.h5container.api.InKeH5Service.InKeJsResponseCallback;
import com.quavatro.cyvozo.h5container.api.InKeService;
import com.quavatro.cyvozo.h5container.impl.InKeJsApiManager;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalH5Handler {

	/**
	 * A URL is signed by JSEncryptUrl only when it contains this query fragment.
	 */
	private static final String WEB_SECRET_PARAM = "n_e=1";
	public static final String TAG = GlobalH5Handler.class.getSimpleName();

	public static void register() {
		// Fetched outside every try, so a lookup failure makes register() itself throw before any
		// handler is registered.
		final InKeH5Service h5service = InKeService.getInstance().getInKeH5Service();
		//获取JS版本
		try {
			h5service.registerGlobalH5Handler("JSGetVersion", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {


					try {
						String jsVersion = "1.0.6";
						JSONObject o = new JSONObject();
						o.put("jsVersion", jsVersion);
						callback.callback(o);
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
		//获取公共参数
		try {
			h5service.registerGlobalH5Handler("JSGetAtomInfo", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						JSONObject o = new JSONObject();
						// Splits the common param string on "&" and then "=", and values stay
						// URL-encoded. Example: "a=1&b=&c" gives {"a":"1","b":"","c":""}. For
						// "k=x=y" only "x" is kept, and a repeated key keeps its last value.
						String[] atomItem = HttpParamsManager.getInstance().getParamsString().split("&");
						for (String atomItemItem : atomItem) {
							String[] kv = atomItemItem.split("=");
							o.put(kv[0], kv.length > 1 ? kv[1] : "");
						}
						callback.callback(o);
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
		//数据埋点
		try {
			h5service.registerGlobalH5Handler("JSCommonDataAnalytics", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						// Both fields must be present, and the content must URL-decode as UTF-8,
						// or the exception is logged and no reply is sent; on success JS gets an
						// empty object.
						String eid = ((JSONObject) data).getString("eid");
						String jsonContent = ((JSONObject) data).getString("jsonContent");
						jsonContent = URLDecoder.decode(jsonContent, "utf-8");
						callback.callback(new JSONObject());
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
		//获取用户信息
		try {
			h5service.registerGlobalH5Handler("JSRequestInfo", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						// Throws if there is no current live or creator; the catch then replies
						// with the logged-in user's uid and rid "0". uid and liver_uid carry the
						// same creator id.
						String uid = String.valueOf(RoomManager.ins().currentLive.creator.id);
						String rid = RoomManager.ins().roomId;
						JSONObject o = new JSONObject();
						o.put("uid", uid);
						o.put("rid", rid);
						o.put("liver_uid", uid);
						o.put("liveid", rid);
						String bzType = RoomManager.ins().currentLive.live_type;
						// A live_type of "game" maps to "2"; anything else, including null, maps
						// to "0".
						if (TextUtils.equals("game", bzType)) {
							bzType = "2";
						} else {
							bzType = "0";
						}
						o.put("bz_type", bzType);
						callback.callback(o);
					} catch (Throwable e) {
						try {
							String uid = String.valueOf(UserManager.getInstance().getUid());
							String rid = "0";
							JSONObject o = new JSONObject();
							o.put("uid", uid);
							o.put("rid", rid);
							callback.callback(o);
						} catch (Throwable t) {
							Logger.errorThrowable(t, "");
						}
						// The original failure is logged after the fallback reply has been
						// attempted.
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
		//吐司
		try {
			h5service.registerGlobalH5Handler("NativeShowToast", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						String msg = ((JSONObject) data).getString("msg");
						ToastUtils.show(msg);
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
		//数据埋点，仅支持关注事件统计
		try {
			h5service.registerGlobalH5Handler("JSDataAnalytics", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						String clickId = ((JSONObject) data).getString("clickId");
						// Only clickId "12K8" while a live is current is tracked; other ids are
						// ignored. If there is no creator, liver_id stays 0.
						if (TextUtils.equals(clickId, "12K8") && RoomManager.ins().currentLive != null) {
							int liver_id = 0;
							String type = "1";
							if (RoomManager.ins().currentLive.creator != null) {
								liver_id = RoomManager.ins().currentLive.creator.id;
							}
							String liveid = RoomManager.ins().roomId;
							String source_from = "h5";
							String from = "liver";
							String liver_type = "game";
							LegacyTrackers.sendFollowActionNew(liver_id, type, liveid, source_from, from, liver_type);
						}
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
		//地址加密
		try {
			h5service.registerGlobalH5Handler("JSEncryptUrl", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						String url = ((JSONObject) data).getString("url");
						// Blank URLs and URLs without the marker are returned unchanged.
						if (!StringUtils.isBlank(url) && url.contains(WEB_SECRET_PARAM)) {
							url = encryptUrl(url);
						}
						JSONObject o = new JSONObject();
						o.put("url", url);
						callback.callback(o);
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
		//日志
		try {
			h5service.registerGlobalH5Handler("JSTrace", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						// Only checks that "msg" is present; a missing field is logged.
						String msg = ((JSONObject) data).getString("msg");
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
		//获取本地存储key
		try {
			h5service.registerGlobalH5Handler("JSGetStoreKey", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						String key = ((JSONObject) data).getString("key");
						// An unknown key yields null, and org.json's put with a null value removes
						// the mapping, so the reply then carries only "key".
						String value = PreferenceManager.getInstance().getString(key, null);
						JSONObject o = new JSONObject();
						o.put("key", key);
						o.put("value", value);
						callback.callback(o);
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
		//设置本地存储key
		try {
			h5service.registerGlobalH5Handler("JSNeedStoreKey", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						String key = ((JSONObject) data).getString("key");
						String value = ((JSONObject) data).getString("value");
						PreferenceManager.getInstance().putString(key, value);
						// Committed before replying, so the value is persisted once JS sees the
						// empty-object reply.
						PreferenceManager.getInstance().commit();
						callback.callback(new JSONObject());
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}

		//外跳
		try {
			h5service.registerGlobalH5Handler("JSRouter", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					// Created outside the try so the catch can still reply {"result": false} when
					// the URL is missing or routing throws.
					JSONObject o = new JSONObject();
					try {
						String url = ((JSONObject) data).getString("JSRouterUrl");
						boolean isSuccess = UrlRouter.tryOpenLink(AppContexts.getAppContext(), url, "h5");
						o.put("result", isSuccess);
						callback.callback(o);
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
						try {
							o.put("result", false);
						} catch (JSONException e1) {
							// Reached only if putting the boolean fails; the callback below still
							// sends whatever the object holds.
							ThrowableExtension.printStackTrace(e1);
						}
						callback.callback(o);
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}

	}

	/**
	 * Pushes data to the page under "NativeSocketMsg"; the page's reply, if non-null, is only
	 * logged at debug level.
	 */
	public static void sendNativeSocketMsg(Object data){
		InKeJsApiManager.getInstance().sendMessageToJs("NativeSocketMsg",data,new InKeH5Service.InKeNativeJsRespCallback (){

			@Override
			public void response(Object data){
				if(null != data){
					Logger.debug(data.toString());
				}
			}
		});
	}

	/**
	 * Same push pattern as sendNativeSocketMsg, under "NativeTurntableRotation".
	 */
	public static void turnTableRotation(Object data){
		InKeJsApiManager.getInstance().sendMessageToJs("NativeTurntableRotation",data,new InKeH5Service.InKeNativeJsRespCallback (){

			@Override
			public void response(Object data){
				if(null != data){
					Logger.debug(data.toString());
				}
			}
		});
	}

	/**
	 * Builds a salt of 20 random decimal digits, each from Math.random times 10 truncated to 0–9.
	 * The signature is md5(md5(key) + sid + uid + devi + salt), where a missing query parameter is
	 * concatenated as "null". Example: sid "5", uid "7", devi "d" sign md5(md5(key) + "57d" +
	 * salt). Both the signature and the salt are appended as "&s_sg=" and "&s_rc=".
	 */
	private static String encryptUrl(String url) {
		String strRand = "";
		for (int i = 0; i < 20; i++) {
			strRand += String.valueOf((int) (Math.random() * 10));
		}
		String key = "YOUR_URL_SIGN_KEY";
		java.lang.String sid = Uri.parse(url).getQueryParameter("sid");
		java.lang.String uid = Uri.parse(url).getQueryParameter("uid");
		java.lang.String devi = Uri.parse(url).getQueryParameter("devi");
		java.lang.String s_rc = strRand;
		String _key = Md5Utils.md5OfString(key);
		String result = Md5Utils.md5OfString(_key + sid + uid + devi + s_rc);
		return url + "&s_sg=" + result + "&s_rc=" + s_rc;
	}

}
