/*
 * Barrage view that BarrageManager creates for viewType 3. It uses the large-font layout, sets a
 * 4dp right gap after the base setup, and reports mode 3.
 */
package com.cyvozo.gift.barrage;

import android.content.Context;

import com.cyvozo.gift.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

public class LargeFontBarrageView extends BarrageView {

	public LargeFontBarrageView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_largefont_barrage_add_view;
	}

	@Override
	protected void initViews() {
		super.initViews();
		setRightGap(DensityUtils.dp2px(getContext(), 4.0F));
	}

	@Override
	public int getMode() {
		return 3;
	}
}
