/*
 * Barrage view that BarrageManager creates for viewType 2. It inflates its own layout, sets a 4dp
 * right gap after the base setup, and reports mode 2.
 */
package com.cyvozo.gift.barrage;

import android.content.Context;

import com.cyvozo.gift.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

public class CreaterBarrageView extends BarrageView {
	public CreaterBarrageView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_creater_barrage_add_view;
	}

	@Override
	protected void initViews() {
		super.initViews();
		setRightGap(DensityUtils.dp2px(getContext(), 4.0F));
	}

	@Override
	public int getMode() {
		return 2;
	}
}
