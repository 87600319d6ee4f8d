/*
 * Presenter for the club management dialog: it builds the dialog from a supplied view, mirrors the
 * club's link status (0, 1 or 2) into it, and sends apply, cancel, invite, seat, mute and slot
 * requests through the link sender. It registers itself with the club presenter in the
 * constructor, so link messages and slot events arrive until unregister is called. Network replies
 * and club callbacks may come when no dialog is showing, so most view updates first check that the
 * view exists and, cast to a Dialog, is showing. The slot chosen in createDialog is kept until the
 * dialog is dismissed.
 */
package com.quavatro.cyvozo.business.audio.club.manage.presenter;

import android.app.Dialog;
import android.content.DialogInterface;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.AudioClubPresenter;
import com.quavatro.cyvozo.business.audio.club.ClubDialogs;
import com.quavatro.cyvozo.business.audio.club.ClubLinkSender2;
import com.quavatro.cyvozo.business.audio.club.manage.ClubManageContract;
import com.quavatro.cyvozo.business.audio.club.manage.NetUserSource;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.room.link.msg.LinkApplyMessage;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyListEntity;
import com.quavatro.cyvozo.common.functional.IterableOps;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.permission.PermissionUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.List;

import rx.functions.Action1;

public class ClubManagePresenterImpl implements DialogInterface.OnDismissListener, AudioClubCallbacks.LinkInfoListener,
                                                ClubManageContract.ManagePresenter
{
	private AudioClubPresenter clubPresenter;
	private final ClubLinkSender2 sender;
	private ClubManageContract.ManageView view;
	private ClubManageContract.UserSource userSource;
	/**
	 * Tells onLinkApply which request a reply answers: true after a cancel was sent, false once an
	 * apply has started.
	 */
	private boolean applyPending = false;
	
	/**
	 * Holds the slot passed to createDialog, or -1 when no dialog is open; requestMic sends
	 * whatever value it holds.
	 */
	private int slot = -1;
	private Supplier<ClubManageContract.ManageView> viewSupplier;
	
	public ClubManagePresenterImpl(Supplier<ClubManageContract.ManageView> viewSupplier, ClubLinkSender2 sender, AudioClubPresenter clubPresenter)
	{
		this.viewSupplier = viewSupplier;
		this.clubPresenter = clubPresenter;
		this.sender = sender;
		userSource = new NetUserSource();
		clubPresenter.addListener(this);
	}
	
	@Override
	public void refreshApplyList()
	{
		// Only a response with data and a non-null list is used, and errors only reach the log.
		// The apply list is shown together with the club presenter's current link infos.
		AudioClubNetManager.fetchApplyList(clubPresenter.getLiveId()).subscribe(rsp -> {
			if(rsp != null && rsp.getData() != null && rsp.getData().list != null)
			{
				MultiLinkApplyListEntity resultEntity = rsp.getData();
				// The view check runs after the reply arrives, because the dialog may have been
				// dismissed while the request was in flight.
				if(view == null || !((Dialog)view).isShowing())
				{
					return;
				}
				view.showApplyList(resultEntity.list, clubPresenter.getLinkInfos());
			}
		}, IterableOps.logError());
	}
	
	@Override
	public void loadMembers()
	{
		userSource.loadUsers(clubPresenter.getLiveId(), UserManager.getInstance().getUid())
		          .subscribe(new Action1<List<UserModel>>()
		{
			@Override
			public void call(List<UserModel> o)
			{
				onUsers(o);
			}
			
			void onUsers(List<UserModel> users)
			{
				if(view == null || !((Dialog)view).isShowing())
				{
					return;
				}
				view.showUsers(users);
			}
		}, IterableOps.logError());
	}
	
	@Override
	public void refreshLinkList()
	{
		if(view == null || !((Dialog)view).isShowing())
		{
			return;
		}
		view.showLinkList(clubPresenter.getLinkInfos());
	}
	
	@Override
	public void inviteUser(int id)
	{
		sender.sendAcceptApply(clubPresenter.getVersion(), clubPresenter.getLiveId(), -1, id);
	}
	
	@Override
	public void requestMic(int id)
	{
		if(clubPresenter.isUserLinked(id))
		{
			ToastUtils.show("用户已在麦上");
			return;
		}
		sender.sendSeatStatus(id, slot, clubPresenter.getVersion());
	}
	
	@Override
	public void setUserMute(int uid, int mute)
	{
		sender.sendRoomEvent(clubPresenter.getLiveId(), uid, mute);
	}
	
	@Override
	public void changeUserSlot(int uid, int slt)
	{
		// Moving oneself goes through a cut-link request for the slot, while any other user gets a
		// user status request.
		if(uid == UserManager.getInstance().getUid())
		{
			sender.sendCutLink(clubPresenter.getVersion(), slt);
		}
		else
		{
			sender.sendUserStatus(uid, clubPresenter.getVersion(), slt);
		}
	}
	
	@Override
	public Dialog getDialog()
	{
		return view == null ? null : ClubDialogs.wrapExisting((Dialog)view);
	}
	
	@Override
	public void unregister()
	{
		clubPresenter.removeListener(this);
	}
	
	@Override
	public Dialog createDialog(int slot)
	{
		this.slot = slot;
		// The supplied view must be a Dialog, because it is cast here and in every showing check.
		// Each call takes a fresh view from the supplier.
		view = viewSupplier.get();
		Dialog dialog = (Dialog)view;
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(this);
		view.bindPresenter(this);
		// Status 0 shows the apply state, 1 the applying state and 2 the linked state. Any other
		// value leaves the view as the supplier built it.
		int mStatus = clubPresenter.getStatus();
		if(mStatus == 0)
		{
			view.showCanApply();
		}
		else if(mStatus == 1)
		{
			view.showApplying();
		}
		else if(mStatus == 2)
		{
			view.showLinked();
		}
		return ClubDialogs.wrapCreated(dialog);
	}
	
	@Override
	public void onClose()
	{
		// Acts as the main button: status 0 starts an apply, 1 cancels it, and 2 or any other
		// value does nothing.
		int mStatus = clubPresenter.getStatus();
		if(mStatus == 0)
		{
			askPermissionAndApply();
		}
		else if(mStatus == 1)
		{
			
			cancelApply();
		}
	}
	
	private void cancelApply()
	{
		sender.sendLinkRequest(clubPresenter.getVersion(), "cancel", clubPresenter.getLiveId());
		// Set after sending, so the next onLinkApply reply is read as the answer to this cancel.
		applyPending = true;
	}
	
	@Override
	public void refresh()
	{
		if(view == null || !((Dialog)view).isShowing())
		{
			return;
		}
		refreshApplyList();
	}
	
	@Override
	public int getStatus()
	{
		return clubPresenter.getStatus();
	}
	
	@Override
	public boolean isManager()
	{
		return clubPresenter.isSlotsFull();
	}
	
	private void askPermissionAndApply()
	{
		// Cleared even when permissions are missing and no request is sent.
		applyPending = false;
		if(InkePermission.isGranted(PermissionUtils.REQUIRED_PERMISSION))
		{
			sender.sendLinkRequest(clubPresenter.getVersion(), "ask", clubPresenter.getLiveId());
		}
		else
		{
			// Without the required permissions no apply is sent here. The denied permissions are
			// requested with request code 301, and nothing happens if the denied list is null or
			// empty.
			String[] strs = PermissionUtils.getDeniedPermissions(view.getContext2(), PermissionUtils.REQUIRED_PERMISSION);
			if(strs != null && strs.length > 0)
			{
				InkePermission
					.requestPermissions(view.getContext2(), ResourceUtils.getString(R.string
						.apply_for_permission), 301, strs);
			}
		}
		
	}
	
	@Override
	public void onLinkApply(LinkApplyMessage linkApplyMessage)
	{
		if(view == null)
		{
			return;
		}
		// After a cancel, a successful reply shows the apply state and sets status 0, while a
		// failed one shows the empty state. After an apply, success shows applying and sets status
		// 1, while failure shows the failed state. A null message counts as failure, and this
		// callback checks only that the view exists, not that it is showing.
		if(applyPending)
		{
			if(linkApplyMessage != null && linkApplyMessage.isSuccess())
			{
				view.showCanApply();
				clubPresenter.setStatus(0);
			}
			else
			{
				view.showEmptyApplyState();
			}
		}
		else
		{
			
			if(linkApplyMessage != null && linkApplyMessage.isSuccess())
			{
				view.showApplying();
				clubPresenter.setStatus(1);
				
			}
			else
			{
				view.showApplyFailed();
			}
		}
	}
	
	@Override
	public void onSlotEvent(int preStatus, int newStatus)
	{
		if(view == null)
		{
			return;
		}
		
		// The new status picks the view state, and statuses 1 and 2 also show a toast. The check
		// below adds a disconnect toast only for a change from linked (2) to 0.
		if(newStatus == 2)
		{
			view.showLinked();
			ToastUtils.show("连麦成功");
		}
		else if(newStatus == 0)
		{
			view.showCanApply();
		}
		else if(newStatus == 1)
		{
			view.showApplying();
			ToastUtils.show("申请成功");
		}
		if(preStatus == 2 && newStatus == 0)
		{
			ToastUtils.show("连麦已断开");
			getDialog();
		}
		
	}
	
	@Override
	public void onSlotReleased(int mute, int uid)
	{
		if(view == null || !((Dialog)view).isShowing())
		{
			return;
		}
		view.updateMuteState(mute, uid);
	}
	
	@Override
	public void onLinkInfosChanged(List<AudioLinkInfo> list)
	{
		if(view == null || !((Dialog)view).isShowing())
		{
			return;
		}
		view.showLinkList(list);
		
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Because the slot is cleared on dismiss, a later requestMic without a new createDialog
		// sends -1.
		slot = -1;
	}
}
