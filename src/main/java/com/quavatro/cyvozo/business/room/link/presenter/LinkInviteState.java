/*
 * Holds the pending link invitation for the current user and answers it over the socket.
 * setInviteMessage stores the invitation. reject and agree send an answer for its slot and record
 * whether it was rejected, and reset forgets both.
 */
package com.quavatro.cyvozo.business.room.link.presenter;

import com.quavatro.cyvozo.business.room.link.LinkSocketSender;
import com.quavatro.cyvozo.business.room.link.msg.InviteMicMessage;
import com.quavatro.cyvozo.business.room.link.ui.ActionCallback;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class LinkInviteState {

	private ActionCallback inviteView;
	private LiveModel liveModel;

	private InviteMicMessage inviteMessage;
	private boolean rejected = false;


	public ActionCallback getInviteView() {
		return inviteView;
	}

	public void setInviteView(ActionCallback linkInviteView) {
		this.inviteView = linkInviteView;
	}

	public InviteMicMessage getInviteMessage() {
		return inviteMessage;
	}

	public void setInviteMessage(InviteMicMessage inviteMessage) {
		this.inviteMessage = inviteMessage;
	}


	public boolean isRejected() {
		return rejected;
	}


	public void reset() {
		rejected = false;
		inviteMessage = null;
	}

	public int getInviteTo() {
		// Without an invitation the target is 0 and the slot is -1.
		return inviteMessage == null ? 0 : inviteMessage.to;
	}

	public int getInviteSlot() {
		return inviteMessage == null ? -1 : inviteMessage.slt;
	}


	public boolean isSpecialSlot() {
		int slot = getInviteSlot();
		// Example: with no invitation the slot is -1, so this returns false; slot 1 returns true.
		return (slot == 0 || slot == 1);
	}


	public String getInviteAddr() {
		return inviteMessage == null ? null : inviteMessage.adr;
	}

	public void reject(int live_type) {
		if (null == inviteMessage) {
			return;
		}
		rejected = true;
		// live_type 0 picks one event name and any other value picks the other; reject sends no
		// stream address.
		LinkSocketSender.sendLinkAnswer(live_type == 0 ? "c.bm" : "c.guess_begin_link", "reject", inviteMessage.slt, null, 0);
	}

	public void agree(int live_type) {
		if (null == inviteMessage) {
			return;
		}
		rejected = false;
		// The agree answer carries the live model's stream address, or null when no live model is
		// set.
		LinkSocketSender.sendLinkAnswer(live_type == 0 ? "c.bm" : "c.guess_begin_link", "agree", inviteMessage.slt, liveModel != null ? liveModel.stream_addr : null, 0);
	}

	public void setLiveModel(LiveModel liveModel) {
		this.liveModel = liveModel;
	}
}
