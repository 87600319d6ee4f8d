/*
 * A user list row with a switch that decides whether that user's posts reach the viewer. bind
 * keeps the NotifyUserModel and its user and sets the switch from stat. Tapping the switch sends a
 * block or unblock request, and the two response callbacks restore stat and icon on rejection. Any
 * other tap opens the user's home page.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyUserModel;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.functions.Action1;

public class NotifyUserListCell extends UserListBaseCell<NotifyUserModel> {

	private ImageView msgImage;

	/**
	 * 当更新用户接受接收消息稿状态,更新数据
	 */
	private NotifyUserModel notifyModel = null;
	/**
	 * The user from the last bind; its id feeds both the block requests and the profile link.
	 */
	private UserModel user3 = null;

	public NotifyUserListCell(Context context) {
		super(context);
	}

	@Override
	protected void initViews2() {
		// The parent's views are set up first. Then the cell and the switch both report clicks to
		// this class, and onClick tells them apart by view id.
		super.initViews2();
		setOnClickListener(this);
		msgImage = (ImageView) findViewById(R.id.img_msg);
		msgImage.setOnClickListener(this);
	}

	@Override
	public void bind(NotifyUserModel model, int position) {

		notifyModel = model;
		this.user3 = model.user;
		// Passes user3 to the parent's setData to fill the shared user row before the switch is
		// set.
		setData(user3);
		

		// stat 0 shows off, 1 shows on, and any other value also shows on, which matches how taps
		// treat it.
		switch (model.stat) {
		case 0:
				msgImage.setImageResource(R.drawable.global_switch_off);
			break;
		case 1:
				msgImage.setImageResource(R.drawable.global_switch_on);
			break;
		default:
				msgImage.setImageResource(R.drawable.global_switch_on);
			break;
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.cell_notify_user_list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_msg:  //设置是否接收该用户的稿件
			// The icon and stat flip at once, without waiting for the server. The callbacks roll
			// them back if the server rejects the change. An unknown stat counts as on, so tapping
			// it blocks and sets 0.
			switch (notifyModel.stat) {
			case 0:
				UserNotifyModelImpl.notifyUnBlock(String.valueOf(user3.id)).subscribe(unblockCallback);
				msgImage.setImageResource(R.drawable.global_switch_on);
				notifyModel.stat = 1;
				break;
			case 1:
				UserNotifyModelImpl.notifyBlock(String.valueOf(user3.id)).subscribe(blockCallback);
				msgImage.setImageResource(R.drawable.global_switch_off);
				notifyModel.stat = 0;
				break;
			default:
				UserNotifyModelImpl.notifyBlock(String.valueOf(user3.id)).subscribe(blockCallback);
				msgImage.setImageResource(R.drawable.global_switch_off);
				notifyModel.stat = 0;
				break;
			}
			break;

		default:
			// Any other click opens the profile. getContext() must be an CyvoZoBaseActivity for
			// the cast.
			DMGT.openOtherUserHome((CyvoZoBaseActivity) getContext(), user3.id);
			break;
		}
	}
	
	/**
	 * Both callbacks read the response and restore the switch and stat if the server rejects the change.
	 */
	private Action1<BeanResponse<BaseModel>> unblockCallback=new Action1() {

		@Override
		public void call(Object object) {
			BeanResponse<BaseModel> response=(BeanResponse<BaseModel>) object;
			handleResponse(response);
		}

		// The unblock stands only when success is true and the data is null or has dm_error 0. For
		// example, success with dm_error 1, or success false, sets stat back to 0 and the icon to
		// off.
		protected void handleResponse(BeanResponse<BaseModel> response) {

			if (response.success) {
				BaseModel model = response.getData();
				if (model != null && model.dm_error != 0) {
					msgImage.setImageResource(R.drawable.global_switch_off);
					notifyModel.stat = 0;
				}
			} else {
				msgImage.setImageResource(R.drawable.global_switch_off);
				notifyModel.stat = 0;
			}
		}
	};

	/**
	 * Mirrors the unblock callback: on any rejection it restores stat 1 and the on icon. Both
	 * callbacks write to whichever notifyModel the cell holds when the response arrives.
	 */
	private final Action1<BeanResponse<BaseModel>> blockCallback=new Action1() {
		@Override
		public void call(Object object) {
			BeanResponse<BaseModel> response=(BeanResponse<BaseModel>) object;
			handleResponse(response);
		}

		protected void handleResponse(BeanResponse<BaseModel> response) {
			if (response.success) {
				BaseModel model = response.getData();
				if (model != null && model.dm_error != 0) {
					msgImage.setImageResource(R.drawable.global_switch_on);
					notifyModel.stat = 1;
				}
		} else {
			msgImage.setImageResource(R.drawable.global_switch_on);
			notifyModel.stat = 1;
		}
		}
	}; 
	/**
	 * Relation changes leave this cell's views as they are.
	 */
	@Override
	public void onRelationChanged(boolean isFollowing) {
	}
}
