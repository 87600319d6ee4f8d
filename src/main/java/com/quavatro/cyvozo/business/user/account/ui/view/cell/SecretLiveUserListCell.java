/*
 * A user list row used for picking users: it swaps the follow button for a check mark, turns taps
 * into selection toggles, and dispatches message 3037 after each toggle.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;

public class SecretLiveUserListCell extends UserListCell {
	private ImageView selectView;

	public SecretLiveUserListCell(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		super.initViews();
		selectView = (ImageView) findViewById(R.id.img_select);
	}

	@Override
	public void bind(UserFollowingOrFanModel data, int position) {
		// The parent bind runs first, so the select view and the hidden follow button set here
		// override what it drew.
		super.bind(data, position);
		selectView.setImageResource(data.isSelected ? R.drawable.button_choose_on : R.drawable.button_choose_none);
		selectView.setVisibility(VISIBLE);
		followButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The parent click handler is not called; a tap only flips the bound model's isSelected
		// and redraws the mark.
		followingModel.isSelected = !followingModel.isSelected;
		selectView.setImageResource(followingModel.isSelected ? R.drawable.button_choose_on : R.drawable.button_choose_none);
		selectView.setVisibility(VISIBLE);
		MessageDispatcher.getInstance().dispatch(3037, 0, 0, null);
	}
}
