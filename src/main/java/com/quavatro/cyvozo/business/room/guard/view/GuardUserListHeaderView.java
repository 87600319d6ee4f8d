/*
 * Shows the top entry of the guard list: portrait, nickname, gender and level icons, and a guard
 * icon with a consumption line. setData switches between a hidden layout for stealth members and a
 * full profile. It also stores the uid that a portrait tap uses to open that user's home page;
 * stealth members store 0, so a tap on them does nothing.
 */
package com.quavatro.cyvozo.business.room.guard.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.guard.entity.GuardUserEntity;
import com.quavatro.cyvozo.business.room.guard.entity.GuardUserListDataEntity;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.route.DMGT;

/**
 * 守护榜 榜单第一位 头像  性别等 显示
 */

public class GuardUserListHeaderView extends FrameLayout implements View.OnClickListener {
	private SimpleDraweeView sd_portrait;
	private ImageView sv_portrait_cover;
	private ViewGroup guard_info_container;
	private TextView tv_nickname;
	private ImageView img_gender;
	private ImageView img_level;
	private SimpleDraweeView sd_guard_icon;
	private TextView tv_guard_des;
	private TextView secret_icon;

	public GuardUserListHeaderView(@NonNull Context context) {
		super(context);
		init();
	}

	public GuardUserListHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuardUserListHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}


	private void init() {
		// Inflates into this FrameLayout, so the views found below are children of this view.
		LayoutInflater.from(getContext()).inflate(R.layout.item_guardlist_first, this);
		sd_portrait = (SimpleDraweeView) findViewById(R.id.sd_portrait);
		sd_portrait.setOnClickListener(this);
		sv_portrait_cover = (ImageView) findViewById(R.id.sv_portrait_cover);
		guard_info_container = (ViewGroup) findViewById(R.id.guard_info_container);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		img_gender = (ImageView) findViewById(R.id.img_gender);
		img_level = (ImageView) findViewById(R.id.img_level);
		sd_guard_icon = (SimpleDraweeView) findViewById(R.id.sd_guard_icon);
		tv_guard_des = (TextView) findViewById(R.id.tv_guard_des);
		secret_icon = (TextView) findViewById(R.id.secret_icon);
	}


	/**
	 * 0 means there is no profile to open; setData writes it and onClick reads it.
	 */
	private int userId;

	public void setData(GuardUserEntity data, int type) {
		// A null entry leaves every view unchanged, including a previous user's data and userId.
		if (data != null) {
			// The cover is marked selected for any non-null entry, stealth or not.
			sv_portrait_cover.setSelected(true);

			GuardUserEntity.Info guardInfo = data.guard_info;
			// Only is_stealth exactly 1 hides the member; a null guard_info shows the full
			// profile.
			if (guardInfo != null && guardInfo.is_stealth == 1) {
				sd_portrait.setImageResource(R.drawable.hide_guard);
				tv_nickname.setVisibility(GONE);
				guard_info_container.setVisibility(GONE);
				secret_icon.setVisibility(VISIBLE);
				// Clearing the id stops a later portrait tap from opening the hidden member's
				// page.
				userId = 0;
			} else {
				userId = data.uid;
				ImageLoader2.displayBannerDp(data.portrait, sd_portrait, R.drawable.default_head, 72, 72);
				tv_nickname.setVisibility(VISIBLE);
				tv_nickname.setText(CommonUtils.getNickName(data.nick, data.uid));
				guard_info_container.setVisibility(VISIBLE);
				secret_icon.setVisibility(GONE);
				CommonUtils.setGenderIcon(img_gender, data.gender);
				// The level icon is chosen from rank and gender, not from user_rank or
				// guard_level.
				CommonUtils.setLevelIcon(img_level, data.rank, data.gender);
			}
			// With no guard info, the guard icon and description keep whatever they showed before.
			if (guardInfo != null) {
				ImageLoader2.displayBannerDp(guardInfo.pic, sd_guard_icon, 0, 13, 13);
				String commonDes = ResourceUtils.getString(R.string.guard_user_list_consume, guardInfo.gold);
				// Remaining days are appended only for TYPE_NEED_BUY; for 3 or any other type the
				// line shows consumption only. Example: gold 500 and time 7 give the consume
				// string, then " | ", then the remaining-days string.
				if (type == GuardUserListDataEntity.TYPE_NEED_BUY) {
					//未购买
					String remainDayDes = ResourceUtils.getString(R.string.guard_remain_day, guardInfo.time);
					commonDes += " | " + remainDayDes;
				}
				tv_guard_des.setText(commonDes);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored.
		if (!ClickUtils.isFastDoubleClick(v)) {
			switch (v.getId()) {
				case R.id.sd_portrait:
					// Stealth or never-set entries leave userId at 0, so nothing opens.
					if (userId == 0) return;
					DMGT.openUserHomePage(getContext(), userId);
					break;
			}
		}
	}

}
