/*
 * Horizontally scrolling row of privilege icons on the guard purchase page. setWindowInfos stores
 * the detail list, and showIcons rebuilds the row from one option's icon list, tagging each icon
 * with its detail_id. A tap looks up the window entry with that id and opens GuardIntroduceDialog.
 * The dialog is anchored bottom-left or bottom-right, depending on which half of the screen the
 * icon is in. Taps open nothing until setWindowInfos has supplied a non-empty list, and the dialog
 * receives the selectType from the latest showIcons call.
 */
package com.quavatro.cyvozo.business.room.guard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.guard.dialog.GuardIntroduceDialog;
import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyTypeEntity;
import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyWindowEntity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 守护购买页面显示图标列表
 */

public class GuardBuyIconsView extends HorizontalScrollView implements View.OnClickListener {

	/**
	 * The scroll view's single child; every icon item is added here.
	 */
	private LinearLayout iconContainer;
	private LayoutInflater inflater;

	public GuardBuyIconsView(Context context) {
		super(context);
		init();
	}

	public GuardBuyIconsView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuardBuyIconsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Fill viewport stretches the centered container to full width, so a few icons sit in the
		// middle instead of at the left edge.
		setFillViewport(true);
		setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
		// Cached once and used in onClick to pick the side the dialog anchors to.
		screenWidth = DensityUtils.getScreenWidth(getContext());

		this.inflater = LayoutInflater.from(getContext());
		iconContainer = new LinearLayout(getContext());
		iconContainer.setOrientation(LinearLayout.HORIZONTAL);
		iconContainer.setGravity(Gravity.CENTER);
		addView(iconContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Field initializers run before the constructor body calls init, so init's value replaces this
	 * 0 rather than being reset by it.
	 */
	private int screenWidth = 0;
	private ArrayList<GuardBuyWindowEntity> windowInfos = null;

	/**
	 * @param windowInfoEntities 特权窗口信息entity
	 */
	public void setWindowInfos(ArrayList<GuardBuyWindowEntity> windowInfoEntities) {
		// The list is kept by reference, and onClick removes null entries from this same list.
		this.windowInfos = windowInfoEntities;
	}

	private int selectType;

	@SuppressLint("ClickableViewAccessibility")
	public void showIcons(int selectType, ArrayList<GuardBuyTypeEntity.WindowBindEntity> windowBindEntities) {
		this.selectType = selectType;
		// Clears the old icons first, so a null or empty list leaves the row blank.
		iconContainer.removeAllViews();
		if (!CollectionUtils.isEmpty(windowBindEntities)) {
			ArrayList<View> iconLayouts = new ArrayList<>(windowBindEntities.size());
			for (GuardBuyTypeEntity.WindowBindEntity windowBindEntity : windowBindEntities) {
				if (windowBindEntity != null) {
					// Inflating with attachToRoot false still gives the item the container's
					// LinearLayout params, which the margin loop below casts to
					// MarginLayoutParams.
					View itemIconLayout = inflater.inflate(R.layout.item_guard_buy_icon, iconContainer, false);
					// onClick reads back this boxed detail_id to find the matching window entry.
					itemIconLayout.setTag(windowBindEntity.detail_id);
					itemIconLayout.setOnClickListener(this);
					SimpleDraweeView sv = (SimpleDraweeView) itemIconLayout.findViewById(R.id.item_icon);
					ImageLoader2.displayBannerDp(windowBindEntity.icon, sv, 0, 44, 44);
					TextView titleView = (TextView) itemIconLayout.findViewById(R.id.item_title);
					titleView.setText(windowBindEntity.title);
					iconLayouts.add(itemIconLayout);
				}
			}

			int margin = DensityUtils.dp2px(getContext(), 18);
			// Example: 6 icons get 29dp gaps, while 5 or fewer get 18dp. Null entries skipped
			// above do not count.
			if (iconLayouts.size() > 5) {
				//当大于5个时，间距是29
				margin = DensityUtils.dp2px(getContext(), 29);
			}

			for (int i = 0; i < iconLayouts.size(); i++) {
				View v = iconLayouts.get(i);
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				// The first item has no left margin, so gaps appear only between items.
				lp.leftMargin = (i == 0 ? 0 : margin);
				v.setLayoutParams(lp);
				iconContainer.addView(v);
			}

		}

	}

	@Override
	public void onClick(View v) {
		if (!CollectionUtils.isEmpty(windowInfos)) {
			// Unboxes the Integer tag set in showIcons.
			int detailId = (int) v.getTag();

			String title = null;
			GuardBuyWindowEntity.WindowDetailEntity detail = null;
			// An explicit iterator lets null entries be removed during the scan. A later entry
			// with the same id overwrites an earlier one, so the last match wins.
			Iterator<GuardBuyWindowEntity> iterator = windowInfos.iterator();
			for (; iterator.hasNext(); ) {
				GuardBuyWindowEntity windowInfo = iterator.next();
				if (windowInfo == null) {
					iterator.remove();
				} else {
					if (windowInfo.id == detailId) {
						ArrayList<String> texts = windowInfo.text;
						// An entry with no text gives a null title, which stops the dialog below
						// from opening.
						title = CollectionUtils.isEmpty(texts) ? null : texts.get(0);
						detail = windowInfo.detail;
					}
				}
			}

			// Both title and detail are required; otherwise the tap does nothing.
			if (title != null && detail != null) {
				GuardIntroduceDialog introduceDialog = new GuardIntroduceDialog(getContext());
				introduceDialog.bindDetail(selectType, title, detail);
				Window dialogWindow = introduceDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// Example: an item at left 300 with width 100, scrolled by 200, gives clickX 150.
				// On a 1080px screen that is under 540, so the dialog anchors bottom-left.
				int centerX = v.getLeft() + v.getWidth() / 2;
				int clickX = centerX - getScrollX();
				if (clickX < screenWidth / 2) {
					lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
				} else {
					lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				}
				dialogWindow.setAttributes(lp);
				introduceDialog.show();
			}
		}
	}
}
