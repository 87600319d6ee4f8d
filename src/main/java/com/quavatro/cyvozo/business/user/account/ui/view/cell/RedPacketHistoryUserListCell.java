/*
 * A row in a red packet's claim history, showing the claimer's portrait, nickname, gender icon and
 * gold gained, with a best luck badge on the top row. bind passes the model's user to setData and
 * writes the gold. The tip text is hidden both at setup and in setData.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.BindableCell;
import com.quavatro.cyvozo.business.room.entity.redpacket.RedPacketHistoryModel;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class RedPacketHistoryUserListCell extends CustomBaseViewRelative implements
		BindableCell<RedPacketHistoryModel> {
	private SimpleDraweeView portraitView;
	private TextView nameView;
	private ImageView genderView;
	private TextView tipView;
	private TextView goldView;
	private ImageView bestLuckView;

	public RedPacketHistoryUserListCell(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cell_redpacket_history_user_list;
	}

	@Override
	protected void initViews2() {
		portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
		nameView = (TextView) findViewById(R.id.tv_username);
		genderView = (ImageView) findViewById(R.id.img_gender);
		tipView = (TextView) findViewById(R.id.txt_tip);
		tipView.setVisibility(View.GONE);
		goldView = (TextView) findViewById(R.id.txt_gold_gained);
		bestLuckView = (ImageView) findViewById(R.id.img_bestluck);
	}

	@Override
	public void bind(RedPacketHistoryModel model, int position) {
		// The badge depends only on position: row 0 shows it and every other row hides it, and
		// this runs even when model is null.
		bestLuckView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		if (model != null) {
			// With a null model, the name, portrait and gold keep the values of whatever row this
			// view showed before.
			setData(model.user);
			goldView.setText(String.valueOf(model.gold));
		}
	}

	private void setData(UserModel user) {
		// The portrait is requested at 100 by 100 through the small image cache.
		String imageurl = ImageUrlBuilder.buildSizedUrl(user.getPortrait(), 100, 100);
		ImageLoader.loadImage(portraitView, imageurl, ImageRequest.CacheChoice.SMALL);
		nameView.setText(CommonUtils.getNickOrDefault(user.nick, user.id));
		tipView.setVisibility(View.GONE);

		CommonUtils.setGenderIcon(genderView, user.gender);
	}
}
