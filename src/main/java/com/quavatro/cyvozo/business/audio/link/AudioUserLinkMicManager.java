/*
 * Runs an audience member's side of mic linking in an audio room. Link messages arrive through the
 * AudioLinkMessageDispatcher callbacks, most of which repost to mainHandler. There they become
 * apply-status changes, publishing this user's own audio through AudioLinkSenderController, or
 * playing other users' slots through the inherited list helpers. initLink must run before the
 * handlers do real work, because it builds the presenters, the gift presenter and the sender
 * controller and registers this object with the dispatcher; release undoes that. onAudioLinkUsers
 * compares full server snapshots with the local list, opening slots that are missing locally and
 * clearing local ones the server no longer lists.
 */
package com.quavatro.cyvozo.business.audio.link;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.json.JsonUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.base.utils.text.TextHelper;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.audio.link.apply.dialog.AudioUserLinkApplyDialog;
import com.quavatro.cyvozo.business.audio.link.apply.presenter.AudioUserLinkApplyPresenter;
import com.quavatro.cyvozo.business.audio.link.invite.AudioLinkInvitePresenter;
import com.quavatro.cyvozo.business.audio.link.linklist.linkuser.LinkUsersListener;
import com.quavatro.cyvozo.business.audio.link.msg.AudioConfirmMicMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioCutMicMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioEndMicChangeMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioEndMicMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioGrabMicMessage;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkKeepAliveMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioLinkUsersMsg;
import com.quavatro.cyvozo.business.audio.link.msg.AudioStartMicChangeMessage;
import com.quavatro.cyvozo.business.audio.link.msg.AudioStartMicMessage;
import com.quavatro.cyvozo.business.audio.link.mute.MuteEvent;
import com.quavatro.cyvozo.business.audio.makefriend.model.AudioFriendClassesEvent;
import com.quavatro.cyvozo.business.audio.share.ShareTracker;
import com.quavatro.cyvozo.business.room.link.entity.LinkInfo;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.msg.ClassInfoMessage;
import com.quavatro.cyvozo.business.room.link.msg.FriendRandRequestMessage;
import com.quavatro.cyvozo.business.room.link.msg.HostWaitLinkMicStatusResetMessage;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyUserNumChangeMessage;
import com.quavatro.cyvozo.business.room.link.msg.LinkHostAutoConfirmMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteMessage;
import com.quavatro.cyvozo.business.room.link.msg.MuteResponseMessage;
import com.quavatro.cyvozo.business.room.link.msg.Pladr;
import com.quavatro.cyvozo.business.room.link.presenter.LinkGiftSelectPresenter;
import com.quavatro.cyvozo.business.room.link.ui.LinkPlayView;
import com.quavatro.cyvozo.business.room.link.ui.SendGiftSelectView;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkViewCallback;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.event.PladrEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRadioLianmai;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;
import rx.Subscription;

/**
 * One process-wide instance serves whichever room last called initLink. The controller reports
 * keep-alive failures and obtained sids back to it through the two implemented callbacks.
 */
public class AudioUserLinkMicManager extends AudioBaseLinkMicManager
		implements
		AudioLinkSenderController.OnKeepAliveCallback,
		AudioLinkSenderController.OnSidObtainedCallback {

	/**
	 * Built once by the static initializer and reused for every onClick, so clicks don't rebuild
	 * the signature.
	 */
	private static JoinPoint.StaticPart clickJoinPoint;

	static {
		// Must run before any onClick, which reads clickJoinPoint; a class initializer guarantees
		// that order.
		initJoinPoints();
	}

	private static final String TAG = AudioUserLinkMicManager.class
			.getSimpleName();

	private static void initJoinPoints() {
		Factory factory = new Factory("AudioUserLinkMicManager.java", AudioUserLinkMicManager.class);
		// The signature describes onClick with its single View parameter "v" and a void return;
		// the numeric argument is passed through as given.
		clickJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.link.AudioUserLinkMicManager",
						"android.view.View", "v", "", "void"), 227);
	}

	// 关麦状态
	private boolean muteByAnchor = false;
	// 是否主播控制
	public boolean isMuteByAnchor() {
		return muteByAnchor;
	}
	// 关麦状态
	public void setMuteByAnchor(boolean muteByAnchor) {
		this.muteByAnchor = muteByAnchor;
	}

	// 上一次上麦时间
	private long lastConfirmTime;

	/**
	 * Wall-clock milliseconds, stamped by startSending once its slot guards pass but before the
	 * address check, so an attempt that stops on a blank address still updates it.
	 */
	public long getLastConfirmTime() {
		return lastConfirmTime;
	}

	// 是否在连麦
	private boolean isLinking;

	/**
	 * True from a successful startSending until stopLinkMic on the own slot, resetLinkState or
	 * release.
	 */
	public boolean isLinking() {
		return isLinking;
	}

	private Subscription subscription;

	private View linkButton;
	/**
	 * Set by startSending from the confirm message and never cleared after use, so each later
	 * onSidObtained while isLinking applies it again; release drops it.
	 */
	private Pladr pendingPladr;
	private AudioUserLinkApplyPresenter applyPresenter;
	private AudioLinkInvitePresenter invitePresenter;
	/**
	 * A confirm that arrived without audio permission. It waits here until retryPendingConfirm or
	 * flushPendingConfirm consumes it.
	 */
	private AudioConfirmMicMessage pendingConfirmMessage;

	private AudioLinkSenderController linkController;
	private SenderListener senderListener;
	private LinkGiftSelectPresenter giftManager;
	/**
	 * Taken from lk_id of a successful confirm, on the dispatcher's thread before the runnable is
	 * posted; release clears it.
	 */
	private String linkId;
	// 当前连麦状态：0 空闲，2 连麦中
	private int applyStatus;
	// 最大连麦人数
	private int maxLinkUsers;

	/**
	 * Null until initLink creates it, and notifyStatusChanged iterates it without a null check, so
	 * no status change may happen before initLink.
	 */
	private List<LinkStatusListener> statusListeners;

	/**
	 * Receives the old and the new applyStatus. Callers notify before assigning, so pre_status
	 * still holds the value being replaced.
	 */
	public interface LinkStatusListener {
		void onStatusChanged(int pre_status, int cur_status);
	}

	/**
	 * onLinkStart fires after startSend is issued; onLinkStop fires from stopLinkMic on the own
	 * slot and from resetLinkState.
	 */
	public interface SenderListener {
		void onLinkStart();

		void onLinkStop();
	}

	/**
	 * The JVM initializes the holder on first use, so the single instance is created lazily and
	 * exactly once.
	 */
	private static class InstanceHolder {
		private static final AudioUserLinkMicManager INSTANCE = new AudioUserLinkMicManager();
	}
	
	private static AudioUserLinkMicManager instance;

	/**
	 * The first call copies the holder's instance into the static field; every call returns that
	 * same object.
	 */
	public static AudioUserLinkMicManager getInstance() {
		if (instance == null) {
			instance = InstanceHolder.INSTANCE;
		}
		return instance;
	}

	private AudioUserLinkMicManager() {

	}

	// 服务器当前的连麦人数
	private int serverLinkCount;

	public String getLinkId() {
		return linkId;
	}

	/**
	 * Returns -1 before initLink and after release, when there is no invite presenter.
	 */
	public int getCurrentSlot2() {
		return invitePresenter == null ? -1 : invitePresenter.getLinkSlot();
	}

	/**
	 * Returns 0 when there is no live model or creator, so a user id of 0 is treated as the anchor
	 * by onUserMuted.
	 */
	public int getAnchorId() {
		return null != liveModel && null != liveModel.creator ? liveModel.creator.id : 0;
	}

	public int getCurrentUserId() {
		return UserManager.getInstance().getUid();
	}

	/**
	 * 为礼物面板准备连麦参数
	 *
	 * @param info AudioLinkInfo
	 */
	public void updateGiftParams(AudioLinkInfo info) {
		// Does nothing before initLink. Otherwise the presenter builds the request parameter from
		// the link info and applies it, with false passed as given.
		if (giftManager != null) {
			ReqExtraParam param = giftManager.buildAudioLinkParam(info);
			giftManager.applyGiftExtra(param, false);
		}
	}

	public ReqExtraParam getGiftParams() {
		// Reads the same extra parameter as getGiftExtraParam; returns null before initLink.
		return giftManager != null ? giftManager.getLinkState().getExtraParam() : null;
	}

	/**
	 * 重置礼物面板的连麦信息
	 */
	public void resetGiftParams() {
		if (giftManager != null) {
			// Clears only the link parameter in the gift presenter's link state; the presenter
			// itself stays alive.
			giftManager.getLinkState().clearLinkParam();
		}
	}

	@Override
	public void onKeepAliveFailed() {
		// Resets the state and empties the visible link list through refreshLinkUsers(null, 0).
		// onAudioLinkKeepAlive stops the sender before it calls this.
		resetLinkState(true);
	}

	/**
	 * The click is not handled inline. It is wrapped in a ViewClickAroundClosure with the static
	 * join point and passed to RoomVisitorAspect.checkVisitor.
	 */
	@Override
	public void onClick(View v) {
		// Builds a per-click join point with this manager as both this and target and the clicked
		// view as the argument.
		JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
		RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
		Object[] args = {this, v, joinPoint};
		// Instead of handling the click, hands the closure of this manager, the view and the join
		// point to checkVisitor; the constant is passed to linkClosureAndJoinPoint as given.
		aspect.checkVisitor(new ViewClickAroundClosure(args).linkClosureAndJoinPoint(69648));
	}

	/**
	 * Static and given the manager explicitly, so it can run as the body of the closure. Only the
	 * link button id is handled; other views fall through.
	 */
	static final void trackLinkButtonClick(final AudioUserLinkMicManager object, final View v, final JoinPoint joinPoint) {
		switch (v.getId()) {
			case R.id.audio_room_user_link_btn:
				// Opens the apply dialog with no friend id before the live-model check, so the
				// dialog can open even when tracking is skipped.
				object.handleFriendRandId("");

				// 连麦打点
				if (null == object.liveModel) {
					return;
				}
				// Tracking record: the room id, the creator id as text ("" when there is no
				// creator), the role resolved by ShareTracker, and pos "1".
				TrackRadioLianmai tell = new TrackRadioLianmai();
				tell.live_id = object.liveModel.id;
				tell.live_uid =
						object.liveModel.creator == null ? "" : String.valueOf(object.liveModel.creator.id);
				tell.role = ShareTracker.resolveRole(object.liveModel, false);
				tell.pos = "1";
				Trackers.sendTrackData(tell);
				break;
		}
	}

	/**
	 * @param liveModel        直播模型
	 * @param context          Context
	 * @param linkBtn          连麦按钮
	 * @param onLinkUserRender 连麦列表
	 * @param linkListener     发送音频监听器
	 * @param sendGiftCallback 送礼 被点击回调
	 * @param maxLinkUsers     最大连麦数
	 */
	public void initLink(LiveModel liveModel, Activity context, View linkBtn,
						 LinkUsersListener onLinkUserRender, SenderListener linkListener,
						 MultiLinkViewCallback sendGiftCallback, int maxLinkUsers) {
		// applyPresenter below reads this.liveModel.stream_addr, the inherited field and not the
		// parameter, so this call has to come first.
		super.init(liveModel, context, onLinkUserRender);
		// Starts in non-publishing mode; startSending switches it to true and stopLinkMic or
		// resetLinkState switch it back.
		linkListManager.setLinkMode(false);

		applyStatus = 0;
		// A fresh list on every initLink, so listeners from an earlier room are dropped.
		statusListeners = new ArrayList<>();
		// 连麦按钮自身也监听状态变化
		if (linkBtn instanceof LinkStatusListener) {
			LinkStatusListener listener = (LinkStatusListener) linkBtn;
			// Gives the button an initial idle render; both arguments are 0 at this point.
			listener.onStatusChanged(applyStatus, 0);
			statusListeners.add(listener);
		}

		this.linkButton = linkBtn;
		// Clicks on the link button reach onClick, which routes them through RoomVisitorAspect
		// before trackLinkButtonClick.
		linkButton.setOnClickListener(this);

		applyPresenter = new AudioUserLinkApplyPresenter();
		applyPresenter.setUrl(this.liveModel.stream_addr);
		// Registered after the button, so notifyStatusChanged calls the button first and then the
		// apply presenter.
		statusListeners.add(applyPresenter);

		this.giftManager = new LinkGiftSelectPresenter();

		// 设置礼物作用controller
		if (sendGiftCallback != null) {
			// A SendGiftSelectView is bound only when a callback is given. Without one,
			// getSelectGiftView can be null, which startLinkMic checks for.
			this.giftManager.setSendGiftCallback(sendGiftCallback)
					.bindSelectGiftView(new SendGiftSelectView(context));
		}

		this.giftManager.initLinkList(liveModel, null);

		this.invitePresenter = new AudioLinkInvitePresenter();
		this.senderListener = linkListener;
		// The controller is given this manager for echo responses and keep-alive failures, and the
		// UI callback for link users.
		this.linkController = new AudioLinkSenderController(context);
		this.linkController.handleEchoResponse(this);
		this.linkController.setLinkUserCallback(onLinkUserRender);
		this.linkController.setKeepAliveCallback(this);

		// From here on, dispatcher messages reach the on* handlers of this instance; release
		// clears the registration.
		AudioLinkMessageDispatcher.getInstance().setLinkMicEventListener(this);

		this.maxLinkUsers = maxLinkUsers;

		muteByAnchor = false;

		// A room opened with a friend id shows the apply dialog at once. This has to come after
		// applyPresenter is created, since handleFriendRandId returns while it is null.
		if (!TextUtils.isEmpty(liveModel.friend_rand_id)) {
			handleFriendRandId(liveModel.friend_rand_id);
		}
	}

	/**
	 * Does nothing before initLink or after release, when there is no controller.
	 */
	public void setMicMuted(boolean muted) {
		if (linkController != null) {
			linkController.setMute(muted);
		}
	}

	public boolean isSenderMuted() {
		return linkController != null ? linkController.isMuted() : false;
	}

	@Override
	public void release() {
		// After release, getCurrentSlot2 returns -1 and the handlers that check applyPresenter or
		// invitePresenter return early; initLink must run again before reuse.
		super.release();

		if (null != linkButton) {
			// Re-enables the button before dropping it, so the view isn't left disabled by an
			// earlier state.
			linkButton.setEnabled(true);
		}
		linkButton = null;

		if (null != applyPresenter) {
			applyPresenter.resetAll();
			applyPresenter = null;
		}

		AudioLinkMessageDispatcher.getInstance().clearLinkMicEventListener();
		invitePresenter = null;
		senderListener = null;
		pendingConfirmMessage = null;

		if (null != applyDialog) {
			if (applyDialog.isShowing()) {
				// Uses dismissImmediately rather than the dismiss used by closeLinkDialog.
				applyDialog.dismissImmediately();
			}
		}
		applyDialog = null;

		if (giftManager != null) {
			giftManager.release();
		}

		linkId = null;

		if (statusListeners != null) {
			statusListeners.clear();
		}
		applyStatus = 0;

		if (linkController != null) {
			// The controller is reset before it is dropped, so a running publish is not left
			// behind.
			linkController.reset();
			linkController = null;
		}

		isLinking = false;
		pendingPladr = null;

		if (null != subscription && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}

	/**
	 * Stops this user's publish on the current slot, then switches all played streams. isSending()
	 * is read after the stop, so it reflects what stopSend left.
	 */
	public void onReconnect(int reconnectCount) {
		if (linkController != null && linkController.isSending()) {
			linkController.stopSend(getCurrentSlot2());
		}

		if (linkController != null) {
			linkListManager.switchAllStreams(isSending());
		}
	}

	public boolean isSending() {
		return linkController != null ? linkController.isSending() : false;
	}

	/**
	 * Ignored before initLink and after release, when there is no apply presenter to back the
	 * dialog.
	 */
	private void handleFriendRandId(String friendRandId) {
		if (null == applyPresenter) {
			return;
		}
		showApplyDialog(friendRandId);
	}

	@Override
	public void onLinkApply(final LinkApplyMessage message) {
		if (null == message) {
			return;
		}
		logMessage("AudioUserLink.onLinkMicApplyEvent()", message);

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (applyPresenter != null) {
					applyPresenter.onApplyResult(message);
					int newStatus = applyPresenter.getStatus();
					if (applyStatus != newStatus) {
						notifyStatusChanged(applyStatus, newStatus);
						applyStatus = newStatus;
					}
				}
			}
		});
	}

	private void notifyStatusChanged(int pre_status, int cur_status) {
		for (LinkStatusListener listener : statusListeners) {
			listener.onStatusChanged(pre_status, cur_status);
		}
	}

	@Override
	public void onAudioGrabMic(AudioGrabMicMessage grabMicMessage) {
		// 被抢了麦
	}

	/**
	 * PladrEvent is posted only when m is non-blank, but the stream list is updated for every
	 * non-null Pladr.
	 */
	private void handlePladr(Pladr tagPladr, boolean isSender) {
		if (null == tagPladr) {
			return;
		}
		if (!StringUtils.isBlank(tagPladr.m)) {
			EventBus.getDefault().post(new PladrEvent(tagPladr.m, isSender));
		}
		linkListManager.updateStreams(tagPladr, isSender);
	}

	private void handlePladrAsSender(Pladr pladr) {
		handlePladr(pladr, true);
	}

	private void handlePladrAsReceiver(Pladr pladr) {
		handlePladr(pladr, false);
	}

	@Override
	public void onAudioConfirmMic(final AudioConfirmMicMessage confirmMicMessage) {
		if (null == confirmMicMessage) {
			return;
		}
		logMessage("AudioUserLink.onConfirm()", confirmMicMessage);

		if (!confirmMicMessage.isSuccess()) {
			return;
		}
		linkId = confirmMicMessage.lk_id;

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// 保存version
				setVersion(confirmMicMessage.version);
				confirmWithPermission(confirmMicMessage);
			}
		});
	}

	/**
	 * Tries again after a permission request. When audio permission is granted it starts
	 * publishing and clears the pending confirm. Otherwise it sends end-mic for a valid invite
	 * slot and keeps the confirm, so a later flushPendingConfirm can still use it.
	 */
	public void retryPendingConfirm() {
		if (null == pendingConfirmMessage || null == activity) {
			return;
		}

		if (InkePermission.hasPermissions(PermissionHelper.AUDIO_PERMISSIONS)) {
			startSending(pendingConfirmMessage);
			pendingConfirmMessage = null;
		} else {
			if (null != invitePresenter && invitePresenter.isSlotValid()) {
				AudioLinkSender.getInstance().sendEndMic(invitePresenter.getLinkSlot(), getVersion());
			}
		}
	}

	/**
	 * With permission it publishes at once. Without it, the confirm is parked and only the
	 * still-denied permissions are requested, with 300 passed as given. No request is made when
	 * the denied list is empty.
	 */
	private void confirmWithPermission(AudioConfirmMicMessage confirmMessage) {
		if (InkePermission.hasPermissions(PermissionHelper.AUDIO_PERMISSIONS)) {
			startSending(confirmMessage);
		} else {
			pendingConfirmMessage = confirmMessage;

			String[] permissions = PermissionHelper.getDeniedPermissions(activity, PermissionHelper.AUDIO_PERMISSIONS);
			if (permissions != null && permissions.length > 0) {
				InkePermission.requestPermissions(activity,
						ResourceUtils.getString(R.string.apply_for_permission),
						300, permissions);
			}
		}
	}

	/**
	 * Starts the parked confirm without checking permissions, then clears it.
	 */
	public void flushPendingConfirm() {
		if (null != pendingConfirmMessage) {
			startSending(pendingConfirmMessage);
			pendingConfirmMessage = null;
		}
	}

	@Override
	public void onSidObtained(int sid) {
		linkListManager.setAudioSid(sid);
		if (null != pendingPladr && isLinking) {
			handlePladrAsSender(pendingPladr);
		}
	}

	private void startSending(AudioConfirmMicMessage confirmMicMessage) {
		// Publishing needs an invite presenter that is not in the invited state, a valid slot and
		// a slot no one occupies; otherwise nothing changes.
		if (null == invitePresenter || invitePresenter.isInvited() || !invitePresenter.isSlotValid()
				|| isSlotOccupied(invitePresenter.getLinkSlot())) {
			return;
		}
		lastConfirmTime = System.currentTimeMillis();
		String srvUrl = invitePresenter.getAddress();
		if (StringUtils.isBlank(srvUrl)) {
			return;
		}
		// isLinking must be true before refreshLinkUsers runs, so the refresh puts this user's own
		// entry into the list.
		isLinking = true;
		notifyStatusChanged(applyStatus, 2);
		applyStatus = 2;
		linkListManager.setLinkMode(true);
		refreshLinkUsers(confirmMicMessage.link_users, confirmMicMessage.version);
		srvUrl =
				LinkUrlBuilder.getSlotPublishUrl(invitePresenter.getLinkSlot(), getCurrentUserId(), srvUrl);
		pendingPladr = confirmMicMessage.pladr;
		linkController.startSend(srvUrl, invitePresenter.getLinkSlot());

		if (null != senderListener) {
			senderListener.onLinkStart();
		}
	}

	private void updateLinkUsers(List<AudioLinkInfo> serverAudioLinkInfoList, long version) {
		// A lighter refresh than refreshLinkUsers. It copies dis_slt from server entries onto
		// local entries with the same user id and appends this user's server entry when present.
		// It adds no placeholder and does not sort.
		if (linkUserCallback != null && serverAudioLinkInfoList != null) {
			AudioLinkInfo myLinkInfo = null;
			updateLinkInfos(serverAudioLinkInfoList, version);
			final List<AudioLinkInfo> audioLinkInfoList = getAudioLinkInfoList();
			for (AudioLinkInfo nlinkSlt : serverAudioLinkInfoList) {

				if (null != nlinkSlt && null != nlinkSlt.u
						&& nlinkSlt.u.id == getCurrentUserId()) {
					myLinkInfo = nlinkSlt;
				}

				for (AudioLinkInfo audioLinkInfo : audioLinkInfoList) {
					if (null != nlinkSlt.u && null != audioLinkInfo.u
							&& audioLinkInfo.u.id == nlinkSlt.u.id) {
						audioLinkInfo.dis_slt = nlinkSlt.dis_slt;
					}
				}
			}

			if (null != myLinkInfo) {
				audioLinkInfoList.add(myLinkInfo);
			}

			linkUserCallback.setLinkInfos(audioLinkInfoList);
		}
	}

	/**
	 * Rebuilds the visible list from the server list. While linking, it appends this user's server
	 * entry, and when that is missing a placeholder built from invitePresenter's slot, dis slot
	 * and the current time in seconds. Start times are then filled in and the list is sorted
	 * before it reaches the UI.
	 */
	private void refreshLinkUsers(List<AudioLinkInfo> serverAudioLinkInfoList, long version) {
		if (linkUserCallback != null) {

			updateLinkInfos(serverAudioLinkInfoList, version);
			// 最新的连麦列表
			List<AudioLinkInfo> audioLinkInfoList = getAudioLinkInfoList();
			// 如果当前正在连麦中
			if (isLinking) {
				AudioLinkInfo myLinkInfo = null;
				// 从连麦列表中找到自己的连麦信息
				if (!CollectionUtils.isEmpty(serverAudioLinkInfoList)) {
					int size = serverAudioLinkInfoList.size();
					// Written only while linking and with a non-empty server list; a null or empty
					// list leaves the old count.
					serverLinkCount = size;
					for (int i = 0; i < size; i++) {
						AudioLinkInfo audioLinkInfo = serverAudioLinkInfoList.get(i);
						if (audioLinkInfo != null && audioLinkInfo.u != null
								&& audioLinkInfo.u.id == getCurrentUserId()) {
							// The loop keeps going after a match, so if the server lists this user
							// twice, the last entry wins.
							myLinkInfo = audioLinkInfo;
						}
					}
				}
				// 直接添加到最新的连麦列表
				if (null != myLinkInfo) {
					audioLinkInfoList.add(myLinkInfo);
				} else {
					// 如果接口返回没有自己的连麦数据，则手动添加到列表
					AudioLinkInfo linkInfo = new AudioLinkInfo();
					// Seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
					linkInfo.start_time = System.currentTimeMillis() / 1000;
					linkInfo.u = UserManager.getInstance().getCurrentUser();
					linkInfo.slt = invitePresenter.getLinkSlot();
					linkInfo.dis_slt = invitePresenter.getLinkDisSlot();
					audioLinkInfoList.add(linkInfo);
				}
			}

			// 补上连麦的开始时间
			collectStartTime2(serverAudioLinkInfoList, audioLinkInfoList);

			sortLinkInfos(audioLinkInfoList);
			linkUserCallback.setLinkInfos(audioLinkInfoList);
		}
	}

	/**
	 * 静音回调
	 *
	 * @param userId 用户id
	 * @param mute   0-可说话，1-静音
	 */
	public void onUserMuted(int userId, int mute) {
		// Does nothing without a UI callback. The anchor's mute goes to setMute on the singleton
		// and onSelfMuteChanged; any other user's goes to onMuteChanged.
		if (linkUserCallback != null) {
			if (userId == getAnchorId()) {// 主播
				getInstance().setMute(mute);
				linkUserCallback.onSelfMuteChanged(mute);
			} else {// 用户
				linkUserCallback.onMuteChanged(userId, mute);
			}
		}
	}

	public void showMessage(String message) {
		// Silently dropped when no UI callback is set.
		if (linkUserCallback != null) {
			linkUserCallback.showToast(message);
		}
	}

	@Override
	public void onAudioEndMic(AudioEndMicMessage sioMessage) {

		if (sioMessage != null) {
			setVersion(sioMessage.version);
		}

		muteByAnchor = false;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (linkUserCallback != null) {
					linkUserCallback.onFinished();
				}
			}
		});
	}

	@Override
	public void onAudioCutMic(AudioCutMicMessage sioMessage) {
	}

	@Override
	public void onInviteMic(final InviteMicMessage inviteMicMessage) {
		if (null == inviteMicMessage) {
			return;
		}
		logMessage("AudioUserLink.onInviteMicEvent()", inviteMicMessage);

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				setVersion(inviteMicMessage.version);
				if (null != applyPresenter && applyPresenter.isApplying()) {
					return;
				}
				if (null == invitePresenter) {
					return;
				}
				invitePresenter.setInviteMicMessage(inviteMicMessage);
				invitePresenter.acceptInvite(inviteMicMessage.friend_rand_id);
			}
		});
	}

	@Override
	public void onAudioStartMicChange(final AudioStartMicChangeMessage startMicChangeMessage) {
		if (null == startMicChangeMessage) {
			return;
		}
		logMessage("AudioUserLink.onStartMicChangeEvent()", startMicChangeMessage);

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				setVersion(startMicChangeMessage.version);

				if (AudioUserLinkMicManager.this.containsUid(
						startMicChangeMessage.blk, UserManager.getInstance().getUid())) {
					AudioUserLinkMicManager.this.refreshLinkUsers(startMicChangeMessage.link_users,
							startMicChangeMessage.version);
				} else if (null != startMicChangeMessage.u) {
					long start_time =
							AudioUserLinkMicManager.this.findStartTime(startMicChangeMessage.link_users,
									startMicChangeMessage.u.id, startMicChangeMessage.slt, System.currentTimeMillis() / 1000);
					AudioUserLinkMicManager.this.startLinkMic(startMicChangeMessage, start_time);
					AudioUserLinkMicManager.this.refreshLinkUsers(startMicChangeMessage.link_users,
							startMicChangeMessage.version);
				}
			}
		});
	}

	/**
	 * The gift presenter sees every message before validation, so rejected messages still update
	 * it. A slot is added only when the message is valid and the slot is neither this user's own
	 * nor occupied; callers in this class ignore the returned flag.
	 */
	private boolean startLinkMic(AudioStartMicMessage startMicMessage, long start_time) {
		if (giftManager != null) {
			giftManager.onAudioStartMic(startMicMessage);

			// The select view is redrawn with the current gift link state only while it shows link
			// playing.
			LinkPlayView selectView = giftManager.getSelectGiftView();
			if (selectView != null && selectView.isLinkPlaying()) {
				selectView.showLinkData(giftManager.getLinkState().getExtraParam(),
						giftManager.getLinkState().getLiveModel(), giftManager.getLinkState().getLinkUsers());
			}
		}

		int slot = startMicMessage.slt;

		if (!isValidStartMic(startMicMessage)) {
			return false;
		}
		if (isCurrentSlot(slot) || isSlotOccupied(slot)) {
			return false;
		}

		LinkInfo linkInfo = new LinkInfo();
		linkInfo.isHost = false;
		linkInfo.linkUserModel = startMicMessage.u;
		linkInfo.slot = slot;
		linkInfo.mute = startMicMessage.mute;
		linkInfo.dis_slt = startMicMessage.dis_slt;
		linkInfo.location = startMicMessage.location;
		linkInfo.streamUrl = startMicMessage.adr;
		linkInfo.link_id = startMicMessage.lk_id;
		linkInfo.start_time = start_time;
		containsLinkInfo(linkInfo);
		return true;
	}

	/**
	 * Needs initLink first, since linkController is used without a null check. An occupied slot is
	 * left alone; otherwise this user's publish on that slot is stopped and end-mic is sent with
	 * the current version.
	 */
	public void onLinkModel(LiveLinkModel linkModel) {
		if (null == linkModel) {
			return;
		}
		int slot = linkModel.slot;
		if (isSlotOccupied(slot)) {
			return;
		}
		linkController.stopSend(slot);
		AudioLinkSender.getInstance().sendEndMic(slot, getVersion());
	}

	/**
	 * The link is restored only when the id taken from addr matches the room id, e.g.
	 * "a/b/123?x=1" gives "123". A zero start_time becomes now in seconds.
	 */
	public void onLinkRestored(LiveLinkModel restoreLinkModel, LiveModel liveModel, long version) {
		if (null == restoreLinkModel || null == liveModel) {
			return;
		}
		String linkAddress = restoreLinkModel.addr;
		String linkRoomId = extractLiveId(linkAddress);
		if (null == linkRoomId || !linkRoomId.equals(liveModel.id)) {
			return;
		}

		AudioStartMicMessage startMicMessage = new AudioStartMicMessage();
		startMicMessage.u = restoreLinkModel.user;
		startMicMessage.slt = restoreLinkModel.slot;
		// Builds the play URL for the restored user's slot, as startLinkMic expects a non-blank
		// adr.
		startMicMessage.adr =
				LinkUrlBuilder.getSlotPlayUrl(restoreLinkModel.slot, restoreLinkModel.user.id,
						restoreLinkModel.addr);
		startMicMessage.lk_id = restoreLinkModel.link_id;
		startMicMessage.dis_slt = restoreLinkModel.dis_slt;
		startMicMessage.location = restoreLinkModel.location;
		startMicMessage.mute = restoreLinkModel.mute;

		long start_time =
				restoreLinkModel.start_time == 0 ? System.currentTimeMillis() / 1000
						: restoreLinkModel.start_time;
		startLinkMic(startMicMessage, start_time);

		refreshLinkUsers(startMicMessage.link_users, version);
	}

	/**
	 * Returns the text after the last '/', cut at the first '?' when that comes later.
	 * "a/b/123?x=1" gives "123", and "a?x=/123" gives "123" because its '?' sits before the slash.
	 * Returns null for a blank string, no slash, or a trailing slash.
	 */
	private String extractLiveId(String linkAddress) {
		String linkRoomId = null;
		if (!StringUtils.isBlank(linkAddress)) {
			int start = linkAddress.lastIndexOf("/");
			if (start >= 0 && (start + 1) <= linkAddress.length() - 1) {
				start = start + 1;
				int end = linkAddress.indexOf("?");
				if (end < start) {
					linkRoomId = linkAddress.substring(start);
				} else {
					linkRoomId = linkAddress.substring(start, end);
				}
			}
		}
		return linkRoomId;
	}

	/**
	 * A start is valid only with a non-blank adr, a user and slt of 0 or more.
	 */
	private boolean isValidStartMic(AudioStartMicMessage startMicMessage) {
		return null != startMicMessage && !StringUtils.isBlank(startMicMessage.adr)
				&& null != startMicMessage.u && startMicMessage.slt >= 0;
	}

	@Override
	public void onHostWaitLinkMicStatusReset(HostWaitLinkMicStatusResetMessage message) {
		if (null == message) {
			return;
		}
		final int slot = message.slt;
		logMessage("AudioUserLink.onHostWaitLinkMicStatusResetEvent()", message);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				AudioUserLinkMicManager.this.stopLinkMic(slot, false, 1);
			}
		});
	}

	/**
	 * The gift presenter is told first. For this user's own slot, all local link state is torn
	 * down and the publish is stopped. Any other slot is handed to clearSlot with the force flag.
	 */
	protected void stopLinkMic(int slot, boolean force, int callByWho) {

		if (giftManager != null) {
			giftManager.onSlotChanged(slot);
		}

		if (isCurrentSlot(slot)) {
			isLinking = false;
			muteByAnchor = false;
			notifyStatusChanged(applyStatus, 0);
			// Listeners get (old, 0) before applyStatus becomes 0.
			applyStatus = 0;

			if (senderListener != null) {
				senderListener.onLinkStop();
			}
			if (invitePresenter != null) {
				invitePresenter.reset();
			}
			if (applyPresenter != null) {
				applyPresenter.resetApply();
			}
			linkListManager.setLinkMode(false);
			linkController.stopSend(slot);
		} else {
			clearSlot(slot, force);
		}
	}

	@Override
	public void onAudioEndMicChange(final AudioEndMicChangeMessage endMicChangeMessage) {
		if (null == endMicChangeMessage) {
			return;
		}
		final int slot = endMicChangeMessage.slt;

		logMessage("AudioUserLink.onEndMicChangeEvent()", endMicChangeMessage);

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				setVersion(endMicChangeMessage.version);

				if (isCurrentSlot(slot)) {
					handlePladrAsReceiver(endMicChangeMessage.pladr);
				}

				AudioUserLinkMicManager.this.stopLinkMic(slot, false, 1);

				AudioUserLinkMicManager.this.refreshLinkUsers(endMicChangeMessage.link_users,
						endMicChangeMessage.version);
			}
		});
	}

	@Override
	public void onLinkApplyUserNumChange(final LinkApplyUserNumChangeMessage message) {
		if (null == message || null == applyPresenter) {
			return;
		}

		logMessage("AudioUserLink.onLinkApplyUserNumChangeEvent()", message);

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null == applyPresenter) {
					return;
				}
				applyPresenter.setLinkNum(message.n);
			}
		});
	}

	@Override
	public void onAudioStartMic(final AudioStartMicMessage message) {
		if (null == message || null == message.u) {
			return;
		}
		logMessage("AudioUserLink.onStartMicEvent()", message);

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				setVersion(message.version);
				// 查找开始连麦时间
				long start_time =
						AudioUserLinkMicManager.this.findStartTime(message.link_users, message.u.id,
								message.slt, System.currentTimeMillis() / 1000);
				// 创建LinkInfo连麦对象，并创建本地显示视图
				AudioUserLinkMicManager.this.startLinkMic(message, start_time);
				// 刷新连麦列表
				AudioUserLinkMicManager.this.refreshLinkUsers(message.link_users, message.version);
			}
		});
	}

	@Override
	public void onAudioLinkKeepAlive(final AudioLinkKeepAliveMessage message) {
		if (null == message) {
			return;
		}

		if (message.errorAccured()) {
			logMessage("AudioUserLink.onAudioLinkKeepAliveEvent()", message);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null == linkController || !linkController.isSending() || !message.errorAccured()) {
					return;
				}
				linkController.stopSend(getCurrentSlot2());
				onKeepAliveFailed();
			}
		});
	}

	@Override
	public void onMute(final MuteMessage muteMessage) {

		if (muteMessage != null) {
			logMessage("AudioUserLink.onMutedEvent()", muteMessage);
		}

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (muteMessage != null) {

					int anchorId = 0;
					if (liveModel != null && liveModel.creator != null) {
						anchorId = liveModel.creator.id;
					}

					// 是否是自己
					if (muteMessage.op_uid == UserManager.getInstance().getUid()) {
						getInstance().setMicMuted(muteMessage.mute == 1);
					}

					if (muteMessage.op_uid == anchorId) {
						applyMuteState(muteMessage.mute);
					} else {
						onUserMuted(muteMessage.op_uid, muteMessage.mute);
					}
				}
			}
		});
	}

	@Override
	public void onMuteResponse(final MuteResponseMessage muteResponseMessage) {
		if (muteResponseMessage != null) {
			logMessage("AudioUserLink.onMutedBroadcast()", muteResponseMessage);
		}

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null == muteResponseMessage) {
					return;
				}
				onUserMuted(muteResponseMessage.userid, muteResponseMessage.mute);
				if (muteResponseMessage.userid == UserManager.getInstance().getUid()) {
					setMicMuted(muteResponseMessage.mute == 1);
					EventBus.getDefault().post(new MuteEvent(muteResponseMessage.mute));
				}
			}
		});
	}

	@Override
	public void onText(final String msg) {
		if (TextUtils.isEmpty(msg)) {
			logMessage("AudioUserLink.onMutFailed()", msg);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				showMessage(msg);
			}
		});
	}

	/**
	 * Like stopLinkMic's own-slot path, but it does not stop the sender and does not clear
	 * muteByAnchor. The callers reached from messages stop the sender themselves. Pass true to
	 * empty the visible list.
	 */
	private void resetLinkState(boolean needEmptyLinkList) {
		isLinking = false;
		notifyStatusChanged(applyStatus, 0);
		applyStatus = 0;
		if (senderListener != null) {
			senderListener.onLinkStop();
		}

		if (invitePresenter != null) {
			invitePresenter.reset();
		}
		if (applyPresenter != null) {
			applyPresenter.resetApply();
		}

		linkListManager.setLinkMode(false);

		if (needEmptyLinkList) {
			refreshLinkUsers(null, 0);
		}
	}

	private boolean isCurrentSlot(int slot) {
		// False before initLink, when there is no invite presenter.
		return null != invitePresenter && slot == invitePresenter.getLinkSlot();
	}

	public void resendLinkRequest() {
		// Sends an end-mic request for the invite slot with the current version, with no check
		// that the slot is valid.
		if (invitePresenter != null) {
			AudioLinkSender.getInstance().sendEndMic(invitePresenter.getLinkSlot(), getVersion());
		}
	}

	/**
	 * 显示申请连麦dialog
	 */
	public void showApplyDialog(String friendRandId) {
		// Never stacks a second dialog. Each call builds a new one from the presenter's current
		// status, the room limit and the friend id, and nothing is shown before initLink.
		if (applyDialog != null && applyDialog.isShowing()) {
			return;
		}
		if (applyPresenter != null) {
			applyDialog =
					new AudioUserLinkApplyDialog(activity, applyPresenter,
							applyPresenter.getStatus(), maxLinkUsers, friendRandId, liveModel);
			applyDialog.show();
		}
	}

	/**
	 * Created by showApplyDialog; release dismisses it at once and drops it.
	 */
	private AudioUserLinkApplyDialog applyDialog;

	/**
	 * Closes the mic apply dialog when it is open (the gift wall is coming up over it).
	 */
	public void closeLinkDialog() {
		// Uses a plain dismiss and keeps the reference, so a later showApplyDialog replaces it.
		if (applyDialog != null && applyDialog.isShowing()) {
			applyDialog.dismiss();
		}
	}

	/**
	 * The gift receiver chosen on the link's gift selection (a guest on a mic), or null before
	 * initLink.
	 */
	public ReqExtraParam getGiftExtraParam() {
		return giftManager != null ? giftManager.getLinkState().getExtraParam() : null;
	}

	public void applyMuteState(int mute) {
		// Posts to mainHandler even when the caller is already in a posted runnable, as from
		// onMute. The mute goes to AudioHostLink's singleton rather than to this manager.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				AudioHostLink.getInstance().setMute(mute);
				if (linkUserCallback != null) {
					linkUserCallback.onSelfMuteChanged(mute);
				}
			}
		});
	}


	public void onOwnerMute(final int mute) {
		// muteByAnchor is true only for mute 1. Feedback goes out on the calling thread right
		// away, while the toast is posted.
		setMuteByAnchor(mute == 1);
		// 反馈主播操作处理状态
		AudioLinkSender.getInstance().sendMuteFeedback(mute, "owner");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (linkUserCallback != null) {
					linkUserCallback.showMuteByAnchorToast(mute);
				}
			}
		});
	}

	@Override
	public void onAudioLinkUsers(final AudioLinkUsersMsg audioLinkUsersMsg) {

		mainHandler.post(new Runnable() {
			@Override
			public void run() {

				if (null == audioLinkUsersMsg) {
					return;
				}
				// 过期的，不处理
				if (audioLinkUsersMsg.version <= version) {
					return;
				}

				// 在黑名单中的用户，如收到，则不做任何处理
				int uid = UserManager.getInstance().getUid();
				if (!containsUid(audioLinkUsersMsg.blk, uid)) {

					// 从服务器上拉下来的列表
					List<AudioLinkInfo> serverLinkInfoList = audioLinkUsersMsg.link_users;
					// 当前列表
					List<AudioLinkInfo> linkInfoList = getAudioLinkInfoList();

					// 埋点
					Logger.infoRecord(true,
							"audioLinkSync==isLinking:%s, serverList：%s，appList:%s",
							isLinking(), JsonUtils.toJson(serverLinkInfoList),
							JsonUtils.toJson(linkInfoList));

					// 在服务器列表中，应用列表不存在的连麦信息
					List<AudioLinkInfo> infoList1 = excludeLinkInfos(serverLinkInfoList, linkInfoList);
					// 在应用列表中，服务器列表不存在的连麦信息
					List<AudioLinkInfo> infoList2 = excludeLinkInfos(linkInfoList, serverLinkInfoList);

					if (!CollectionUtils.isEmpty(infoList1)) {
						int size = infoList1.size();
						for (int i = 0; i < size; i++) {

							AudioLinkInfo audioLinkInfo = infoList1.get(i);
							if (null == audioLinkInfo || audioLinkInfo.u == null) {
								continue;
							}

							// This user's server entry restarts publishing only when not already
							// linking, the apply status is 1 and the invite address is non-empty;
							// startSending then runs its own slot checks.
							if (audioLinkInfo.u.id == UserManager.getInstance().getUid()) {
								// 自己的连麦,而且不处于连麦中
								if (!isLinking() && null != applyPresenter
										&& applyPresenter.getStatus() == 1
										&& null != invitePresenter
										&& !TextHelper.isEmpty(invitePresenter.getAddress())) {


									// startSending never calls isSuccess, so the constructor
									// values only fill the message. pladr is left at its default,
									// and that becomes pendingPladr.
									AudioConfirmMicMessage confirmMicMessage = new AudioConfirmMicMessage(0, "");
									confirmMicMessage.link_users = serverLinkInfoList;
									confirmMicMessage.lk_id = audioLinkInfo.link_id;

									// 开始连麦
									startSending(confirmMicMessage);

									// 埋点
									Logger.infoRecord(true,
											"audioLinkSync==startSender uid=%s, slt=%s, adr=%s, lk_id=%s",
											audioLinkInfo.u.id, invitePresenter.getLinkSlot(),
											invitePresenter.getAddress(), audioLinkInfo.link_id);
								}

							} else {// 其它人的连麦，则建立观看端
								// 构建上麦消息，填写必要的参数
								AudioStartMicMessage startMicMessage = new AudioStartMicMessage();
								// Only user, slot, pull address, link id and dis slot are filled
								// in; mute and location keep their defaults.
								startMicMessage.u = audioLinkInfo.u;
								startMicMessage.slt = audioLinkInfo.slt;
								startMicMessage.adr =
										audioLinkInfo.pull_addr;
								startMicMessage.lk_id =
										audioLinkInfo.link_id;
								startMicMessage.dis_slt = audioLinkInfo.dis_slt;

								long start_time =
										audioLinkInfo.start_time == 0 ? System.currentTimeMillis() / 1000
												: audioLinkInfo.start_time;

								// 开始连麦
								AudioUserLinkMicManager.this.startLinkMic(startMicMessage, start_time);

								// 埋点
								Logger.infoRecord(true,
										"audioLinkSync==startLinkReceiver uid=%s, slt=%s, adr=%s, lk_id=%s",
										audioLinkInfo.u.id, audioLinkInfo.slt, audioLinkInfo.pull_addr,
										audioLinkInfo.link_id);
							}
						}
					}

					// 应用有，服务器没有，需要终止
					if(!CollectionUtils.isEmpty(infoList2)) {
						int size = infoList2.size();
						for (int i = 0; i < size; i++) {
							AudioLinkInfo info = infoList2.get(i);

							if (null != info) {
								// Slots known only locally are cleared with force true, unlike the
								// non-forced stop used for end-mic changes.
								clearSlot(info.slt, true);
								// 埋点
								Logger.infoRecord(true,
										"audioLinkSync==endReceiver uid=%s, slt=%s, adr=%s, lk_id=%s",
										info.u.id, info.slt, info.pull_addr,
										info.link_id);
							}
						}
					}

					// 连麦中但服务器列表不包含自己时，进行断流
					if(isLinking() && (CollectionUtils.isEmpty(serverLinkInfoList) || !AudioUserLinkMicManager.this.containsUid(serverLinkInfoList, AudioUserLinkMicManager.this.getCurrentUserId()))) {
						if (linkController != null) {
							linkController.stopSend(getCurrentSlot2());
						}

						// Passes false because refreshLinkUsers just below rebuilds the list from
						// the server snapshot anyway.
						resetLinkState(false);
						// 埋点
						Logger.infoRecord(true,
								"audioLinkSync==serverList is empty or serverList not contain current uid(%s), end sending, serverList=%s",
								AudioUserLinkMicManager.this.getCurrentUserId(), JsonUtils.toJson(serverLinkInfoList));
					}

					refreshLinkUsers(serverLinkInfoList, audioLinkUsersMsg.version);
					setVersion(audioLinkUsersMsg.version);
				}
			}
		});
	}

	@Override
	public void onMuteChanged(final MuteMessage muteMessage) {

		if (muteMessage != null) {
			logMessage("AudioUserLink.onMutedByAnchor()", muteMessage);
		}

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (muteMessage != null) {
					onOwnerMute(muteMessage.mute);
				}
			}
		});
	}

	@Override
	public void onLinkUsersUpdated(final List<AudioLinkInfo> link_users, final long version) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				updateLinkUsers(link_users, version);
			}
		});
	}

	@Override
	public void onClassInfo(final ClassInfoMessage info) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(new AudioFriendClassesEvent(info.class_info.class_id, info.class_info.name));
			}
		});
	}

	@Override
	public void onFriendRandRequest(FriendRandRequestMessage m) {
	}

	@Override
	public void onLinkHostAutoConfirm(LinkHostAutoConfirmMessage m) {
	}


	/**
	 * @param audioLinkInfoList 连麦列表
	 * @param uid               要判断的用户Id
	 * @return true为包含，false为不包含
	 */
	private boolean containsUid(List<AudioLinkInfo> audioLinkInfoList, int uid) {
		Logger.infoRecord(true, "audioLinkSync==isContain() uid=%s, audioLinkInfoList=%s",
				uid, JsonUtils.toJson(audioLinkInfoList));
		if (!CollectionUtils.isEmpty(audioLinkInfoList)) {
			int size = audioLinkInfoList.size();
			for (int i = 0; i < size; i++) {
				AudioLinkInfo audioLinkInfo = audioLinkInfoList.get(i);
				if (null != audioLinkInfo && audioLinkInfo.u != null && audioLinkInfo.u.id == uid) {
					return true;
				}
			}
		}
		return false;
	}
}
