/*
 * Base row for user lists. Subclasses supply the layout and bind, set user and followButton, and
 * then call setData to draw the avatar, name, description, gender and level. A click on the view
 * with id img_follow toggles following, and any other click opens the home of the user stored in
 * the clicked view's tag. followUser flips the user's isFollowing flag and then calls
 * onRelationChanged, where each subclass updates its stored relation and redraws.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.portrait.RelationChangeListener;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public abstract class UserListBaseCell<T> extends CustomBaseViewRelative implements View.OnClickListener, ListCell<T>, RelationChangeListener {

	protected SimpleDraweeView avatarView;
	protected TextView nameView;
	protected TextView tipView;


	protected Button followButton;
	protected ImageView oldFollowView;

	// 性别
	private ImageView genderView;
	// 等级
	private ImageView levelView;

	/**
	 * Set by the subclass's bind, and null until a row with a user has been bound.
	 */
	protected UserModel user = null;

	public UserListBaseCell(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {

		avatarView = (SimpleDraweeView) findViewById(R.id.user_portrait);
		nameView = (TextView) findViewById(R.id.tv_username);
		genderView = (ImageView) findViewById(R.id.img_gender);
		levelView = (ImageView) findViewById(R.id.img_level);
		tipView = (TextView) findViewById(R.id.txt_tip);
	}

	protected void setData(UserModel user) {
		// The portrait is requested as a 100 by 100 square and loaded into the small image cache.
		String imageurl = ImageUrlBuilder.buildSquareScaleUrl(user.getPortrait(), 100,100);
		ImageLoader.displayImage(avatarView,imageurl, ImageRequest.CacheChoice.SMALL);
		nameView.setText(UserViewHelper.getDisplayNickName(user.nick, user.id));

		if(TextUtils.isEmpty(user.description)){
			tipView.setVisibility(View.GONE);

		}else{
			tipView.setVisibility(View.VISIBLE);
			tipView.setText(user.description);
		}

		// 设置图标
		UserViewHelper.setGenderIcon(genderView, user.gender);
		UserViewHelper.setLevelIcon(levelView, user.level, user.gender);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {
		case R.id.img_follow:
			followUser((UserModel) v.getTag());

			break;
		default:

			// The cell's context must be an CyvoZoBaseActivity for this cast to hold.
			DMGT.showUserHome((CyvoZoBaseActivity) getContext(), ((UserModel) v.getTag()).id);
			break;
		}
	}

	@Override
	public abstract void onRelationChanged(boolean isFollowing);

	/**
	 * Does nothing unless requireLogin returns true. The request sent depends on the flag before
	 * it is flipped: a followed user is unfollowed, and anyone else is followed. The flag and the
	 * button change right away, without waiting on any result of those calls.
	 */
	protected void followUser(UserModel user) {

		if (UserManager.getInstance().requireLogin(getContext())) {

			if (user.isFollowing) {
				UserInfoCtrl.getImpl().unfollowUser(user);
			} else {
				UserInfoCtrl.followUser(user);
			}
			user.isFollowing = !user.isFollowing;
			this.onRelationChanged(user.isFollowing);

		}
	}

}
