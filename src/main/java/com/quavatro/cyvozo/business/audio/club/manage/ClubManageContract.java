/*
 * Declares the three roles of the club management screen: a presenter that also receives link
 * messages, a view that the presenter drives through show and update calls, and a user source that
 * loads members asynchronously. The presenter creates the dialog for a slot, binds itself into the
 * view and pushes state changes back into it.
 */
package com.quavatro.cyvozo.business.audio.club.manage;

import android.app.Dialog;
import android.content.Context;

import com.quavatro.cyvozo.business.audio.club.AudioClubCallbacks;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.List;

import rx.Observable;

public interface ClubManageContract
{
	
	interface ManagePresenter extends AudioClubCallbacks.LinkMessageListener
	{
		void inviteUser(int userid);
		
		void loadMembers();
		
		Dialog getDialog();
		
		void refreshApplyList();
		
		void unregister();
		
		void refreshLinkList();
		
		void setUserMute(int uid, int mute);
		
		void requestMic(int id);
		
		void onClose();
		
		Dialog createDialog(int slot);
		
		void changeUserSlot(int uid, int slot);
		
		int getStatus();
		
		boolean isManager();
		
		void refresh();
	}
	
	interface ManageView
	{
		void showUsers(List<UserModel> users);
		
		void showCanApply();
		
		void showApplying();
		
		void bindPresenter(ManagePresenter presenter);
		
		void showLinked();
		
		void showApplyFailed();
		
		void showEmptyApplyState();
		
		Context getContext2();
		
		void showApplyList(List<MultiLinkApplyUserEntity> applyUsers, List<AudioLinkInfo> linkInfos);
		
		void showLinkList(List<AudioLinkInfo> linkInfos);
		
		void updateMuteState(int mute, int uid);
	}
	
	interface UserSource
	{
		/**
		 * Emits the member list for the given live id and user id as an RxJava Observable instead
		 * of returning it directly.
		 */
		Observable<List<UserModel>> loadUsers(String liveid, int uid);
	}
}
