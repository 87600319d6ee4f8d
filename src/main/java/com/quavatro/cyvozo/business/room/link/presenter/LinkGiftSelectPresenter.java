/*
 * Keeps link state for the gift wall in a live room and hands it to the gift-selection view and a
 * MultiLinkViewCallback. Link users and slots live in a LinkExtraParamStore. Start-mic messages
 * add users, slot changes update the current slot, and applyGiftExtra shows the chosen recipient
 * and records the gift parameters. The build methods turn a link user, an audio link entry or the
 * host into a ReqExtraParam carrying the receiver and slot.
 */
package com.quavatro.cyvozo.business.room.link.presenter;

import android.view.View;

import com.cyvozo.gift.giftwall.delegate.model.req.ReqExtraParam;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.msg.AudioStartMicMessage;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.link.data.LinkExtraParamStore;
import com.quavatro.cyvozo.business.room.link.data.LinkHostDataManager;
import com.quavatro.cyvozo.business.room.link.msg.StartMicMessage;
import com.quavatro.cyvozo.business.room.link.ui.LinkPlayView;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkViewCallback;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

public class LinkGiftSelectPresenter {

	private LinkPlayView selectGiftView;
	private MultiLinkViewCallback callback;
	private LinkExtraParamStore linkState = new LinkHostDataManager();

	/**
	 * Guards initLinkList so the store is set up once; release does not reset it, so a released
	 * instance ignores later initLinkList calls.
	 */
	private boolean loaded = false;

	public LinkGiftSelectPresenter setSendGiftCallback(MultiLinkViewCallback ISendGiftSelectCallback) {
		this.callback = ISendGiftSelectCallback;
		return this;
	}

	public void initLinkList(LiveModel liveModel, List<LiveLinkModel> linkUsers) {
		if (!loaded&&liveModel!=null){
			linkState.initLinkUsers(liveModel,linkUsers);
			loaded=true;
		}
	}

	public void updateLinkState(boolean isHost, String link_id, long rcv, int slot, int dis_slt) {
		getLinkState().setLinkParam(isHost, link_id, rcv, slot, dis_slt);
		if (callback != null) {
			callback.onShow();
		}
	}

	public void setLinkList(List<LiveLinkModel> list) {
		linkState.setLinkUsers(list);
	}

	//收到连麦开始消息
	public void onStartMic(StartMicMessage msg) {
		LiveLinkModel user = new LiveLinkModel();
		user.user = msg.u;
		user.slot = msg.slt;
		user.addr = msg.adr;
		user.link_id = msg.lk_id;

		linkState.setLinkUser(user);
	}

    //接收到连麦开始通知
    public void onAudioStartMic(AudioStartMicMessage msg) {
        LiveLinkModel user = new LiveLinkModel();
        user.user = msg.u;
        user.slot = msg.slt;
        user.addr = msg.adr;
        user.link_id = msg.lk_id;

        linkState.setLinkUser(user);
    }


	/**
	 * 当麦位改变
	 */
	public void onSlotChanged(int slot) {
		linkState.setCurrentSlot(slot);
		// The refresh callback fires only while the store has no link users or no link slots; when
		// both are present, only the current slot is updated.
		if (callback != null &&
				(linkState.getLinkUsers() == null ||
						linkState.getLinkUsers().size() == 0 ||
						linkState.getLinkSlots() == null ||
						linkState.getLinkSlots().size() == 0
				)) {
			callback.onRefresh2();
		}
	}


	//绑定View
	public LinkGiftSelectPresenter bindSelectGiftView(LinkPlayView selectGiftView) {
		// A null argument keeps the previously bound view, which is then still passed to the
		// callback.
		if (selectGiftView != null) {
			selectGiftView.setPresenter(this);
			this.selectGiftView = selectGiftView;
		}

		if (callback != null && this.selectGiftView != null) {
			// The cast requires the bound LinkPlayView to be an Android View whenever a callback
			// is set.
			callback.bindView((View) this.selectGiftView);
		}
		return this;
	}

	public LinkPlayView getSelectGiftView() {
		return selectGiftView;
	}

	public void refreshGiftWall() {
		if (this.callback != null) {
			callback.onDestroy2();
		}
	}

	public void applyGiftExtra(ReqExtraParam param, boolean isHostStyle) {
		if (param == null) {
			return;
		}
		LinkPlayView view = getSelectGiftView();
		if (view != null) {
			// Host style shows all link users. Otherwise a single user is shown: the host's entry
			// when param.isHost is set, or else the one matched by param.rcv.
			if (isHostStyle) {
				view.showLinkData(param, getLinkState().getLiveModel(), this.linkState.getLinkUsers());
			} else {
				if (param.isHost) {
					view.showLinkUser(linkState.getHostLinkUser());
				} else {
					view.showLinkUser(linkState.getLinkUserById(param.rcv));
				}
			}
		}

		// The link parameters are written to the store only when a callback is set, just before it
		// is told to hide.
		if (callback != null) {
			getLinkState().setLinkParam(param.isHost, param.link_id, param.rcv, param.link_num, param.link_dis_slt);
			callback.onHide();
		}
	}

	public LinkExtraParamStore getLinkState() {
		return linkState;
	}


	public void release() {
		this.selectGiftView = null;
		this.callback = null;
		this.linkState.clearLinkData();
	}

	public ReqExtraParam buildLinkParam(LiveLinkModel user) {
		ReqExtraParam linkParam = new ReqExtraParam(1);
		linkParam.link_dis_slt = user.dis_slt;
		linkParam.link_num = user.slot;
		linkParam.link_id = user.link_id;
		// user.user must be non-null; the receiver is that user's id, and the slot goes into
		// link_num.
		linkParam.rcv = user.user.id;
		linkParam.isHost = false;
		return linkParam;
	}

	public ReqExtraParam buildAudioLinkParam(AudioLinkInfo user) {
        ReqExtraParam linkParam = new ReqExtraParam(1);
        linkParam.link_dis_slt = user.dis_slt;
        linkParam.link_num = user.slt;
        linkParam.rcv = user.u.id;
        linkParam.isHost = false;
        return linkParam;
	}

	public ReqExtraParam buildHostParam(UserModel user) {
		ReqExtraParam linkParam = new ReqExtraParam(1);
		// The host has no slot, so both slot fields are -1 and isHost is true.
		linkParam.link_dis_slt = -1;
		linkParam.link_num = -1;
		linkParam.rcv = user.id;
		linkParam.isHost = true;
		return linkParam;
	}

}
