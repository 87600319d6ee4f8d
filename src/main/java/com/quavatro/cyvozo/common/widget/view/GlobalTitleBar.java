/*
 * A reusable title bar view that inflates its layout through the base class's getLayoutId and
 * initViews hooks, looks up its child views once, and offers setters to change text, swap icons
 * and switch preset layouts. Taps on the back, cancel, quit, right button, secondary button and
 * subtitle views all go through one onClick. That method drops taps that ClickFilter treats as
 * fast and passes the rest to a separate optional listener for each view, so an unset listener
 * makes its tap do nothing. Every view field is filled in initViews, so setters and getters depend
 * on it having run first.
 */
package com.quavatro.cyvozo.common.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;

public class GlobalTitleBar extends CustomBaseViewRelative implements View.OnClickListener {


	private static final String logTag = GlobalTitleBar.class.getSimpleName();
	private ImageView backView;
	private TextView cancelView;
	private ImageView quitView;
	private ImageView subButton;
	private TextView subTitleView;
	private RelativeLayout titleBarLayout;
	private TextView titleView;

	private ImageView rbtnView;
	private FrameLayout subLayout;
	private TextView distanceView;

	private View titleBarView;

	private FrameLayout backContainer;

	public void setOnCancelClick(CancelClickListener l) {
		cancelClickListener = l;
	}

	private CancelClickListener cancelClickListener;

	public void setOnQuitClick(QuitClickListener l) {
		quitClickListener = l;
	}
	private QuitClickListener quitClickListener;

	public void setOnSubClick(SubClickListener l) {
		subClickListener = l;
	}
	private SubClickListener subClickListener;

	public void setOnRbtnClick(RbtnClickListener l) {
		rbtnClickListener = l;
	}
	private RbtnClickListener rbtnClickListener;

	public void setOnSubTitleClick(SubTitleClickListener subTitleClickListener) {
		this.subTitleClickListener = subTitleClickListener;
	}
	private SubTitleClickListener subTitleClickListener;

	public GlobalTitleBar(Context context) {
		super(context);
	}

	public GlobalTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected int getLayoutId() {
		// The base class inflates this layout, and every id that initViews looks up must exist in
		// it, because each view found is used at once without a null check.
		return R.layout.new_title_bar;
	}

	@Override
	protected void initViews() {
		titleBarLayout = (RelativeLayout)findViewById(R.id.titlebar);

		backView = (ImageView)findViewById(R.id.back);
		backView.setOnClickListener(this);

		cancelView = (TextView)findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);

		quitView = (ImageView) findViewById(R.id.quit);
		quitView.setOnClickListener(this);

		titleView = (TextView)findViewById(R.id.title);

		subButton = (ImageView)findViewById(R.id.sub_btn);
		subButton.setOnClickListener(this);

		rbtnView = (ImageView)findViewById(R.id.rbtn);
		rbtnView.setOnClickListener(this);

		subTitleView = (TextView)findViewById(R.id.sub_title);
		subTitleView.setOnClickListener(this);

		distanceView =  (TextView)findViewById(R.id.tv_below_title);
		// The container around the back icon is clickable too, and onClick forwards its taps to
		// backView, so a larger touch area reaches the same back listener.
		backContainer = (FrameLayout) findViewById(R.id.back_container);
		backContainer.setOnClickListener(this);
		subLayout = (FrameLayout)findViewById(R.id.sub_layout);

		titleBarView = findViewById(R.id.new_title_bar_view);
	}

	/**
	 * Only VISIBLE shows the view. Any other value, INVISIBLE included, maps to GONE, so the view
	 * also gives up its space in the layout.
	 */
	public void setVisibleTitleBarView(int visibility) {
		if(visibility == VISIBLE) {
			titleBarView.setVisibility(VISIBLE);
		} else {
			titleBarView.setVisibility(GONE);
		}
	}

	/**
	 * A null or empty title is ignored and the old text stays, so this method cannot clear the
	 * title.
	 */
	public void setTitle(String title) {
		if(!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}

	public void setSubTitleStyle(Context context, int style) {
		subTitleView.setTextAppearance(context, style);
	}

	/**
	 * The subtitle is shown only for non-empty text. An empty value neither hides the subtitle nor
	 * clears its old text.
	 */
	public void setSubTitle(String subTitle) {
		if(!TextUtils.isEmpty(subTitle)) {
			subTitleView.setVisibility(VISIBLE);
			subTitleView.setText(subTitle);
		}
	}
	/**
	 * The view is added next to whatever subLayout already holds, not in its place, and it fills
	 * the frame.
	 */
	public void setSubView(View view) {
		subLayout.addView(view,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void hideBackButton() {
		// INVISIBLE, unlike GONE, keeps the icon's space in the layout.
		backView.setVisibility(INVISIBLE);
	}

	public void setRbtnBg(int id) {
		rbtnView.setBackgroundResource(id);
	}

	public void hideRbtn() {
		rbtnView.setVisibility(INVISIBLE);
	}

    public ImageView getRbtn() {
        return rbtnView;
    }

	public TextView getTitle() {
		return titleView;
	}

	public TextView getRightSubTitle() {
		return subTitleView;
	}

	public void setDistanceText(String distanceText) {
		// This follows the same rule as setSubTitle: empty text leaves the view as it was, and is
		// never used to hide it.
		if(!TextUtils.isEmpty(distanceText)) {
			distanceView.setVisibility(VISIBLE);
			distanceView.setText(distanceText);
        }
	}

	/**
	 * Each preset only shows views and sets icons, so presets add up across calls. For example,
	 * setStyle(1) followed by setStyle(2) leaves both the right button and the subtitle shown.
	 * Case 5 is the only one that hides anything, replacing back with cancel. Unknown values
	 * change nothing.
	 */
	public void setStyle(int style) {
		switch (style) {
			case 1:
				rbtnView.setVisibility(VISIBLE);
				rbtnView.setBackgroundResource(R.drawable.add_new);
				break;
			case 2:
				subTitleView.setVisibility(VISIBLE);
				break;
			case 3:
				subButton.setVisibility(VISIBLE);
				rbtnView.setVisibility(VISIBLE);
				rbtnView.setBackgroundResource(R.drawable.share_new);
				subButton.setBackgroundResource(R.drawable.gift_new_contributor_help_img);
				break;
			case 4:
				quitView.setVisibility(VISIBLE);
				rbtnView.setVisibility(VISIBLE);	
				break;
			case 5:
				cancelView.setVisibility(VISIBLE);
				backView.setVisibility(GONE);
				subTitleView.setVisibility(VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// This check runs before the switch, so a tap that ClickFilter counts as fast reaches no
		// listener at all.
		if(ClickFilter.isFastClick(v)) {
			return;
		}
		switch (v.getId()) {
			case R.id.back_container:
				// performClick calls onClick again with the back view, so the back listener has a
				// single code path. That second pass also goes through the fast-click check.
				backView.performClick();
				break;
			case R.id.back:
				if(backClickListener != null) {
					backClickListener.onBackClick();
				}
				break;
			case R.id.quit:
				if(quitClickListener != null) {
					quitClickListener.onQuitClick();
				}
				break;
			case R.id.rbtn:
				if(rbtnClickListener != null) {
					rbtnClickListener.onRbtnClick();
				}
				break;
			case R.id.sub_btn:
				if(subClickListener != null) {
					subClickListener.onSubClick();
				}
				break;
			case R.id.cancel:
				if(cancelClickListener != null) {
					cancelClickListener.onCancelClick();
				}
				break;
			case R.id.sub_title:
				if(subTitleClickListener != null) {
					subTitleClickListener.onSubTitleClick();
				}
			default:
				break;
		}
	}
	public void setOnClick(BackClickListener l) {
		backClickListener = l;
	}
	private BackClickListener backClickListener;

	/**
	 * Set through setOnClick, and called when the back icon or its container is tapped.
	 */
	public interface BackClickListener {
		public void onBackClick();
	}

	/**
	 * The back listener under the name most callers use.
	 */
	public interface TitleBarClickListener extends BackClickListener {
	}
	public interface CancelClickListener {
		public void onCancelClick();
	}

	public interface QuitClickListener {
		public void onQuitClick();
	}

	public interface SubClickListener {
		public void onSubClick();
	}

	public interface RbtnClickListener {
		public void onRbtnClick();
	}

	public interface SubTitleClickListener {
		public void onSubTitleClick();
	}
}
