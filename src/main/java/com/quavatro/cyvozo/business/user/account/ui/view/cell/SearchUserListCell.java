/*
 * Shows one search result row. bind takes a RecommendUserModel, copies its relation onto the
 * wrapped user, and draws avatar, name, description and follow button through the base cell's
 * setData. The user object is stored as the tag of both the row and the follow button, so onClick
 * reads it back to either follow that user or open their home. After a follow toggle,
 * onRelationChanged writes the new relation back into the bound model.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class SearchUserListCell extends UserListBaseCell<RecommendUserModel> {

	private RecommendUserModel recommendModel;

	public SearchUserListCell(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.search_user_cell;
	}

	@Override
	protected void initViews() {
		super.initViews();

		setOnClickListener(this);

		// The base cell leaves followButton unset, so each subclass looks it up in its own layout.
		followButton = (Button) findViewById(R.id.img_follow);
		followButton.setOnClickListener(this);

		tipView.setVisibility(View.VISIBLE);
	}

	@Override
	public void bind(RecommendUserModel model, int position) {
		// The model is kept so that a relation change can be written back into it, and a later
		// rebind of the same model then shows the new state.
		recommendModel = model;
		if (recommendModel != null) {
			user = recommendModel.user;
			if (user != null) {
				user.relation = recommendModel.relation;
				user.isFollowing = UserViewHelper.isFollowingRelation(user.relation);

				setData(user);
				setTag(user);

				followButton.setTag(user);
				UserViewHelper.setFollowButton(followButton, user.isFollowing, user.relation);

				if(TextUtils.isEmpty(user.description)){
					tipView.setVisibility(View.GONE);

				}else{
					tipView.setVisibility(View.VISIBLE);
					tipView.setText(user.description);
				}

			}
		}
	}

	@Override
	public void onRelationChanged(boolean isFollowing) {

		if (user != null) {
			user.relation = UserViewHelper.updateRelation(user.relation, isFollowing);
		}

		if (recommendModel != null && user != null) {
			recommendModel.relation = user.relation;
		}

		if (user != null) {
			UserViewHelper.setFollowButton(followButton, UserViewHelper.isFollowingRelation(user.relation), user.relation);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img_follow:
			followUser((UserModel) v.getTag());
			break;
		default:

			DMGT.showUserHome(getContext(), ((UserModel) v.getTag()).id);
			break;
		}
	}

}
