/*
 * Registers native handlers that H5 pages call through the JS bridge by name: opening a
 * full-screen page, paying, sending a gift, showing a user's homepage, page-load completion,
 * follow results and leaving the room. Each static register method gets the H5 service from
 * InKeService and registers one anonymous callback under a fixed bridge name. Most callbacks read
 * fields from the incoming JSONObject and then either call a service directly or post an EventBus
 * event for room code to handle. Failures are logged rather than thrown, and a callback that
 * throws before replying sends nothing back to JS. The class holds no state of its own; captured
 * Context, view or listener arguments live inside each callback.
 */
package com.quavatro.cyvozo.common.webkit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvozo.gift.giftwall.delegate.model.req.GiftSendParam;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.room.roomhavefun.event.GiftCallbackEvent;
import com.quavatro.cyvozo.business.room.roomhavefun.event.UidEvent;
import com.quavatro.cyvozo.business.room.util.RoomUtils;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;
import com.quavatro.cyvozo.h5container.api.InKeH5ActivityParams;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeH5Service.InKeJsNativeRespCallback;
import com.quavatro.cyvozo.h5container.api.InKeH5Service.InKeJsResponseCallback;
import com.quavatro.cyvozo.h5container.api.InKeJsException;
import com.quavatro.cyvozo.h5container.api.InKeService;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayFirstRecharge;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class CommonH5Handler {
	/**
	 * Used as the Log.e tag by the JSLeaveRoom callback; the other handlers log through Logger
	 * instead.
	 */
	public static final String TAG = CommonH5Handler.class.getSimpleName();

	/**
	 * 打开新页面：JSOpenNewFullWindow
	 */
	public static void registerOpenPageHandler(final Context context) {
		try {
			// Fetched inside the try, so if the service lookup fails the error is logged and no
			// handler is registered.
			final InKeH5Service h5Service = InKeService.getInstance().getInKeH5Service();

			h5Service.registerH5Handler("JSOpenNewFullWindow", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						// The cast and getString throw if data is not a JSONObject or lacks "url";
						// the catch below logs it, no page opens and JS gets no reply.
						String url = ((JSONObject) data).getString("url");
						InKeH5ActivityParams params = new InKeH5ActivityParams();
						params.setUrl(url);
						// Uses the Context captured at registration time, not one supplied by the
						// page.
						h5Service.startInKeH5Activity(context, params);
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
	}

	/**
	 * 支付接口，传递支付方式
	 */
	public static void registerOpenPayHandler(final Context context) {
		try {
			final InKeH5Service h5Service = InKeService.getInstance().getInKeH5Service();

			h5Service.registerH5Handler("JSNeedPay", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						String payType = ((JSONObject) data).getString("payType");
						// payType is passed straight to the recharge service with the fixed source
						// "no_money", and is also recorded as the tracking entry.
						ServiceCenter.get(ChargeService.class).openRecharge(context, payType, "no_money");
						TrackPayFirstRecharge track = new TrackPayFirstRecharge();
						track.enter = payType;
						track.stage = "pub";
						Trackers.sendTrackData(track);
						JSONObject json = new JSONObject();
						json.put("result", true);
						// The {"result": true} reply is sent only after recharge is opened and
						// tracked; any earlier exception skips the reply.
						callback.callback(json);
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
	}

	/**
	 * 送礼
	 */
	public static void registerSendGiftHandler() {
		try {
			final InKeH5Service h5Service = InKeService.getInstance().getInKeH5Service();
			h5Service.registerH5Handler("JSSendGift", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {

						// Both fields are read as strings, so a missing key throws and nothing is
						// sent.
						String gId = ((JSONObject) data).getString("gId");
						String combo = ((JSONObject) data).getString("combo");
						int giftId = 0;
						int seq = 0;
						// Empty strings leave the value at 0. A non-numeric value makes parseInt
						// throw, and no event or gift is sent. Example: gId "15" and combo "3"
						// give giftId 15 and seq 3.
						if (!StringUtils.isEmpty(gId)) {
							giftId = Integer.parseInt(gId);
						}
						if (!StringUtils.isEmpty(combo)) {
							seq = Integer.parseInt(combo);
						}
						// This method never calls the JS callback itself; it hands the callback
						// and giftId to an EventBus subscriber so the reply can be sent later. The
						// event is posted before the socket send.
						EventBus.getDefault().post(new GiftCallbackEvent(callback, giftId));
						// combo feeds the sixth argument, and the current time in milliseconds, as
						// a string, is the eighth.
						GiftSendParam param = new GiftSendParam(giftId, "", 0, 1, 1, seq, 0, System.currentTimeMillis() + "", 0);
						RoomSocketSender.sendGift(param);
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
	}

	/**
	 * 显示个人信息
	 */
	public static void registerShowUserInfoDialogHandler() {
		try {
			final InKeH5Service h5Service = InKeService.getInstance().getInKeH5Service();
			h5Service.registerH5Handler("JSShowHomepage", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						// getInt throws if "uid" is missing or not numeric, and then no event is
						// posted.
						int uid = ((JSONObject) data).getInt("uid");
						EventBus.getDefault().post(new UidEvent(uid));
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}

				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
	}

	/**
	 * HTML页面加载完成之后，调用此handler，
	 */
	public static void registerJsLoadFinished() {
		final InKeH5Service h5Service;
		try {
			h5Service = InKeService.getInstance().getInKeH5Service();

			h5Service.registerH5Handler("JSLoadFinished", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					// This callback has no try/catch, so any exception here reaches the code that
					// invoked response.
					RoomUtils.setFullScreen(true);
					// Stored ext info is forwarded once and then cleared, so a later load finish
					// does not send it again.
					if (!TextUtils.isEmpty(RoomUtils.getExtInfo())) {
						RoomUtils.sendNativeSocketMsg(RoomUtils.getExtInfo());
						RoomUtils.setExtInfo(null);
					}
				}
			});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
	}

	/**
	 * 成功关注后需要给前端的回调，隐藏关注按钮
	 */
	public static void registerCareAnchor(final RoomUsersView view) {
		InKeH5Service h5Service;
		try {
			h5Service = InKeService.getInstance().getInKeH5Service();
			h5Service.registerH5Handler("JSCareAnchor",
					new InKeJsNativeRespCallback() {
						@Override
						public void response(Object data, InKeJsResponseCallback callback) {
							try {
								// getBoolean throws if "result" is missing, which is logged. A
								// false result or a null view leaves the follow button unchanged.
								boolean careSuccess = ((JSONObject) data).getBoolean("result");
								if (careSuccess && view != null) {
									// view.post queues the hide on the view's UI thread, since
									// response may run on another thread.
									view.post(new Runnable() {
										@Override
										public void run() {
											view.setFollowGone();
										}
									});
								}
							} catch (Throwable e) {
								Logger.errorThrowable(e, "");
							}
						}
					});
		} catch (Throwable e) {
			Logger.errorThrowable(e, "");
		}
	}

	/**
	 * Registers the same "JSNeedPay" name with the same callback body as registerOpenPayHandler.
	 * Only InKeJsException is caught here, so other exceptions from the service lookup propagate
	 * to the caller.
	 */
	public static void registerJsNeedPay(final Context context) {
		InKeH5Service h5Service = null;
		try {
			h5Service = InKeService.getInstance().getInKeH5Service();


			h5Service.registerH5Handler("JSNeedPay", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						String payType = ((JSONObject) data).getString("payType");
						ServiceCenter.get(ChargeService.class).openRecharge(context, payType, "no_money");
						TrackPayFirstRecharge track = new TrackPayFirstRecharge();
						track.enter = payType;
						track.stage = "pub";
						Trackers.sendTrackData(track);
						JSONObject json = new JSONObject();
						json.put("result", true);
						callback.callback(json);
					} catch (Throwable e) {
						Logger.errorThrowable(e, "");
					}
				}
			});
		} catch (InKeJsException e) {
			Logger.errorThrowable(e, "");
		}
	}

	/**
	 * The listener is null-checked on each call, not at registration. Its exceptions are logged
	 * with TAG via Log.e, and JS never receives a reply.
	 */
	public static void registerJsLeaveRoom(final OnJSLeaveRoomCalled onJSLeaveRoomCalled) {
		InKeH5Service h5Service = null;
		try {
			h5Service = InKeService.getInstance().getInKeH5Service();

			h5Service.registerH5Handler("JSLeaveRoom", new InKeJsNativeRespCallback() {

				@Override
				public void response(Object data, InKeJsResponseCallback callback) {
					try {
						if (onJSLeaveRoomCalled != null) {
							onJSLeaveRoomCalled.onJSLeaveRoomCalled();
						}
					} catch (Throwable e) {
						Log.e(TAG, "", e);
					}

				}
			});
		} catch (InKeJsException e) {
			Logger.errorThrowable(e, "");
		}
	}

	/**
	 * Implemented by room code that must react when the H5 page asks to leave the room.
	 */
	public interface OnJSLeaveRoomCalled {
		public void onJSLeaveRoomCalled();
	}
}
