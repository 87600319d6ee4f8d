/*
 * Reports this device's push tokens and metadata to the PUSH_REGISTER endpoint, and asks it to
 * remove a registration by id. registerAllPush runs on a background task and, only when a user is
 * logged in and a smid is available, calls the four vendor register methods in turn. Each of those
 * sends its own RegisterPushParams carrying a single Meta with a numeric push type and token,
 * provided the token passes PushRegistrationHelper.isValidToken. Request parameters are fields
 * filled in at construction from UserManager, SmidManager, Build and BuildProps. Responses are
 * only logged; errors go to a CrashReportAction1 tagged with the calling method.
 */
package com.quavatro.cyvozo.business.push.registation;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import bolts.Task;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.push.HuaWeiPushReceiver;
import com.quavatro.cyvozo.business.push.NotificationSettings;
import com.quavatro.cyvozo.business.push.OppoPushManager;
import com.quavatro.cyvozo.business.push.passthrough.PushRegistrationHelper;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;
import com.quavatro.cyvozo.mechanism.helper.Preconditions;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder;
import com.quavatro.cyvozo.mechanism.smid.SmidManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.builder.URLBuilder.RequestConfig;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;
import java.util.List;

public class RegisterManager {

	public static void registerAllPush() {
		// Runs off the calling thread; the lambda returns null because the task result is not
		// used.
		Task.callInBackground(() -> {
			if (canRegisterPush()) {
				registerJPush();
				registerMiPush();
				registerHuaWeiPush();
				registerOppoPush();
			}
			return null;
		});
	}

	public static void unregisterPush(int id) {
		IKLog.info("[push register v2] 取消注册推送服务", id);
		// Ids of zero or below fail this check before any request is built.
		Preconditions.checkArgument(id > 0);
		final UnRegisterPushParams registerPushParams = new UnRegisterPushParams(id);
		HttpRequests.send(registerPushParams, new BeanResponse<BaseModel>(BaseModel.class), null, (byte) 0)
				.subscribe(response -> IKLog.info("[push register v2] 取消注册推送服务结果", response, response.getRawResult()), new CrashReportAction1("unregister push"));
	}

	public static void registerJPush() {
		if (canRegisterPush()) {
			String rid = PushRegistrationHelper.getJPushRegId();
			IKLog.info("[push register v2] 注册极光推送", rid);
			if (PushRegistrationHelper.isValidToken(rid)) {
				RegisterPushParams registerPushParams = new RegisterPushParams();
				// Push type 2 marks this token; the Mi, Huawei and Oppo methods use 3, 8 and 9.
				registerPushParams.meta.add(new Meta(2, rid));
				HttpRequests.send(registerPushParams, new BeanResponse<BaseModel>(BaseModel.class), null, (byte) 0)
						.subscribe(response -> IKLog.info("[push register v2] 注册极光推送结果: ", response.getRawResult()), new CrashReportAction1("registerJPush"));
			}
		}
	}

	public static void registerMiPush() {
		if (canRegisterPush()) {
			String miToken = PushRegistrationHelper.getMiRegId();
			IKLog.info("[push register v2] 注册小米推送: ", miToken);
			if (PushRegistrationHelper.isValidToken(miToken)) {
				RegisterPushParams registerPushParams = new RegisterPushParams();
				registerPushParams.meta.add(new Meta(3, miToken));
				HttpRequests.send(registerPushParams, new BeanResponse<BaseModel>(BaseModel.class), null, (byte) 0)
						.subscribe(response -> IKLog.info("[push register v2] 注册小米推送结果: ", response.getRawResult()), new CrashReportAction1("registerMiPush"));
			}
		}
	}

	/**
	 * Unlike registerJPush and registerMiPush, this does not check canRegisterPush itself;
	 * registerAllPush checks before calling it, but direct callers get no such check.
	 */
	public static void registerHuaWeiPush() {
		String huaweiToken = HuaWeiPushReceiver.getToken();
		IKLog.info("[push register v2] 注册华为推送", huaweiToken);
		if (PushRegistrationHelper.isValidToken(huaweiToken)) {
			RegisterPushParams registerPushParams = new RegisterPushParams();
			registerPushParams.meta.add(new Meta(8, huaweiToken));
			HttpRequests.send(registerPushParams, new BeanResponse<BaseModel>(BaseModel.class), null, (byte) 0)
					.subscribe(response -> IKLog.info("[push register v2] 注册华为推送结果: ", response.getRawResult()), new CrashReportAction1("registerHuaWeiPush"));
		}
	}

	public static void registerOppoPush() {
		// Nothing is sent on devices where OppoPushManager reports no support.
		boolean oppoPushSupported = OppoPushManager.isSupported();
		if (oppoPushSupported) {
			String oppoToken = OppoPushManager.getPushToken();
			// An empty token is skipped before logging and before the validity check.
			if (!TextUtils.isEmpty(oppoToken)) {
				IKLog.info("[push register v2] 注册oppo推送", oppoToken);
				if (PushRegistrationHelper.isValidToken(oppoToken)) {
					RegisterPushParams registerPushParams = new RegisterPushParams();
					registerPushParams.meta.add(new Meta(9, oppoToken));
					HttpRequests.send(registerPushParams, new BeanResponse<BaseModel>(BaseModel.class), null, (byte) 0)
							.subscribe(response -> IKLog.info("[push register v2] 注册oppo推送结果: ", response.getRawResult()), new CrashReportAction1("registerOppoPush"));
				}
			}
		}
	}

	private static boolean canRegisterPush() {
		// Both conditions matter because each registration carries the user id and the smid as
		// device_id.
		return UserManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(SmidManager.getInstance().resolveSmid());
	}

	private static String getUserId() {
		return String.valueOf(UserManager.getInstance().getUid());
	}

	@NonNull private static String getBrand() {
		return Build.BRAND;
	}

	private static String getDeviceId() {
		return SmidManager.getInstance().resolveSmid();
	}

	private static String getRomJson() {
		return SafeJsonUtils.toJson(BuildProps.getRomInfo());
	}

	/**
	 * Field values are read when the object is created, so each request reflects the given user id
	 * and the current smid and ROM.
	 */
	@RequestConfig(name = "PUSH_REGISTER", builder = InkeURLBuilder.class)
	private static class UnRegisterPushParams extends ParamEntity {
		final int platform = 2;
		final String app = "cj";
		final int version = 20002;
		final String model = getBrand();
		final String id;
		final String device_id = getDeviceId();
		final String rom = getRomJson();
		/**
		 * Sent only with unregistration; RegisterPushParams carries the meta list instead.
		 */
		final int notify_enable = NotificationSettings.isEnabled() ? 1 : 0;
		private UnRegisterPushParams(int id) {
			this.id = String.valueOf(id);
		}
	}

	@RequestConfig(name = "PUSH_REGISTER", builder = InkeURLBuilder.class)
	private static class RegisterPushParams extends ParamEntity {
		final int platform = 2;
		final String app = "cj";
		final int version = 20002;
		final String model = getBrand();
		/**
		 * String form of the uid current when the object is built.
		 */
		final String id = getUserId();
		final String device_id = getDeviceId();
		final String rom = getRomJson();
		List<Meta> meta;
		private RegisterPushParams() {
			// Room for two entries, though each register method adds exactly one.
			this.meta = new ArrayList<Meta>(2);
		}
	}

	private static class Meta implements ProguardKeep {
		int push_type;
		String token;
		Meta(int type, String token) {
			this.push_type = type;
			this.token = token;
		}
	}
}
