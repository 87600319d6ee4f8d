/*
 * Shows the end-of-live screen with the viewer count, the creator's portrait and nickname, and a
 * follow button. Clicks on the portrait, nickname, user-home and follow buttons go through
 * onClick, which wraps them in a join point and closure for RoomVisitorAspect. handleClick does
 * the work when that closure runs, while the home button calls onBackClicked directly.
 * onInfoUpdated asks for the current user's relation to the creator, and relationListener then
 * hides or labels the follow button. creator, portraitView, nickView and titleView come from
 * AudioLiveFinishBaseView.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.audio.base.ui.AudioLiveFinishBaseView;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatisticModel;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserService.RelationCallback;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@SuppressLint("ClickableViewAccessibility")
public class AudioLiveFinishUserView extends AudioLiveFinishBaseView implements View.OnClickListener {

	protected TextView usersNumView;
	private Button userHomeButton;
	private Button followButton;
	private Button homeButton;

	@Override
	protected int getLayoutId() {
		return R.layout.audio_live_finish_new;
	}

	public AudioLiveFinishUserView(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		super.initViews();

		titleView = (TextView) findViewById(R.id.tv_title);
		usersNumView = (TextView) findViewById(R.id.txt_users_num);

		followButton = (Button) findViewById(R.id.btn_follow);
		followButton.setOnClickListener(this);
		homeButton = (Button) findViewById(R.id.btn_goto_home);
		// This listener calls onBackClicked itself instead of going through onClick, so a home
		// click never reaches RoomVisitorAspect.
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClicked();
			}
		});
		userHomeButton = (Button) findViewById(R.id.btn_goto_user_home);
		userHomeButton.setOnClickListener(this);
		this.portraitView.setOnClickListener(this);
		this.nickView.setOnClickListener(this);
	}

	@Override
	protected void onLiveStopped(int uid, String liveId, long liveTime) {

	}

	private static JoinPoint.StaticPart clickPoint;

	  static {
		initJoinPoints();
		}

	private static void initJoinPoints() {
		Factory factory = new Factory("AudioLiveFinishUserView.java", AudioLiveFinishUserView.class);
		clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.audience.ui.view.AudioLiveFinishUserView", "android.view.View", "v", "", "void"), 103);
		}

	static final void handleClick(AudioLiveFinishUserView view, View v, JoinPoint point) {
		// Portrait, nickname and user-home clicks share one branch; any other view id is ignored.
		switch (v.getId()) {
			case R.id.img_portrait:
			case R.id.tv_nick:
			case R.id.btn_goto_user_home:
				view.followCreator();
				break;
			case R.id.btn_follow:
				// requireLogin gates following; when it returns false nothing changes.
				if (UserManager.getInstance().requireLogin(view.getContext())) {
					// A missing creator shows a toast and stops before any request is sent.
					if (view.creator == null) {
						ToastUtils.show(ResourceUtils.getString(R.string.room_live_finish_nouser));
						break;
					}
					if (view.creator.isFollowing) {
						UserInfoCtrl.getImpl().unfollowUser(view.creator);
					} else {
						UserInfoCtrl.followUser(view.creator);
					}

					// The local flag and label flip right after the request is issued, without
					// waiting for a reply. Example: with isFollowing false, followUser is called,
					// the flag becomes true and the button reads already-followed.
					view.creator.isFollowing = !view.creator.isFollowing;
					view.setFollowText(view.followButton, view.creator.isFollowing);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		JoinPoint point = Factory.makeJP(clickPoint, this, this, v);
		//获取横切实例
		RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
		// The array order must match the casts in AudioLiveFinishClickClosure.run: this view,
		// clicked view, join point.
		Object[] arr = {this, v, point};
		//执行
		aspect.aroundOnClick(new AudioLiveFinishClickClosure(arr).linkClosureAndJoinPoint(69648));
	}

	private void setFollowText(TextView follow, boolean follows) {
		// true shows the already-followed text, false the follow prompt.
		follow.setText(follows ? R.string.userhome_already_followed : R.string.room_live_finish_follow);
	}

	protected RelationCallback relationListener = new RelationCallback() {
		@Override
		public void onRelationLoaded(UserRelationModel relationModel) {
			// Only a loaded relation with dm_error 0 changes the button, and onRelationError drops
			// errors. When following, the button is made INVISIBLE, which keeps its space;
			// otherwise it is shown with the follow label.
			if (relationModel != null && relationModel.dm_error == 0) {
				creator.isFollowing = CommonUtils.isFollowRelation(relationModel.relation);
				if (creator.isFollowing) {
					followButton.setVisibility(View.INVISIBLE);
				} else {
					followButton.setVisibility(View.VISIBLE);
					setFollowText(followButton, creator.isFollowing);
				}
			}

		}

		@Override
		public void onRelationError(int dm_error, String error_msg) {
		}
	};

	@Override
	protected void onInfoUpdated() {
		// Without a creator no relation is requested, which also keeps relationListener from
		// reading a null creator.
		if (creator != null) {
			UserInfoCtrl.getImpl().getUserRelation(this.relationListener, creator.id);
		}
	}

	@Override
	protected void showStatistic(LiveStatisticModel data) {
		if (data != null) {
			// Null data leaves the count unchanged. Example: viewd_num 120 becomes "120  " with
			// two trailing spaces and is passed as the format argument to the users-number string.
			usersNumView.setText(String.format(getResources().getString(R.string.audio_live_finish_users_num), data.viewd_num + "  "));
		}
	}
}
