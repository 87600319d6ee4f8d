/*
 * List row for following or fan lists. bind copies the relation from the UserFollowingOrFanModel
 * onto its user, draws it with the base setData, and tags the row, the follow button and the older
 * follow image with that user. Clicks go through the base onClick, so the older image, whose id is
 * not img_follow, opens the user's home just as a row click does. After each follow toggle, the
 * new relation is written back into the bound model, the button is redrawn and notifyBlock is sent
 * for the user's id.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.functions.Action1;

public class UserListCell extends UserListBaseCell<UserFollowingOrFanModel> {

	protected UserFollowingOrFanModel followingModel = null;

	public UserListCell(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cell_user_list;
	}

    @Override
    protected void initViews() {
        super.initViews();

        setOnClickListener(this);

        tipView.setVisibility(View.VISIBLE);

        followButton = (Button) findViewById(R.id.img_follow);
        followButton.setOnClickListener(this);

        // Tagged in bind along with followButton, so a click on it can find its user.
        oldFollowView = (ImageView) findViewById(R.id.img_follow_old);
        oldFollowView.setOnClickListener(this);
    }

	@Override
	public void bind(UserFollowingOrFanModel data, int position) {
		followingModel = data;
		if (followingModel != null) {
			user = followingModel.user;

			if (user != null) {
				user.relation = followingModel.relation;
				user.isFollowing = UserViewHelper.isFollowingRelation(user.relation);

				setData(user);
				setTag(user);

				followButton.setTag(user);
				oldFollowView.setTag(user);
				UserViewHelper.setFollowButton(followButton, user.isFollowing, user.relation);
			}
		}
	}

	@Override
	public void onRelationChanged(boolean isFollowing) {

		if (user != null) {
			user.relation = UserViewHelper.updateRelation(user.relation, isFollowing);
		}

		if (followingModel != null && user != null) {
			followingModel.relation = user.relation;
		}

		if (user != null) {
			UserViewHelper.setFollowButton(followButton, UserViewHelper.isFollowingRelation(user.relation), user.relation);
		}

        // Sent on every toggle, follow or unfollow, and its response goes to blockResponseListener
        // below.
        UserNotifyModelImpl.notifyBlock(String.valueOf(user.id)).subscribe(blockResponseListener);
	}

    /**
     * One subscriber is shared by every notifyBlock call from this cell, and call only forwards
     * the response to onResponse.
     */
    private final Action1<BeanResponse<BaseModel>> blockResponseListener = new Action1<BeanResponse<BaseModel>>() {

        @Override
        public void call(BeanResponse<BaseModel> t) {
            onResponse(t);
        }

        public void onResponse(BeanResponse<BaseModel> beanResponse) {
            if (beanResponse.success) {
                BaseModel baseModel = beanResponse.getData();
                if (baseModel != null && baseModel.dm_error != 0) {
                }
            }
        }
    };

}
