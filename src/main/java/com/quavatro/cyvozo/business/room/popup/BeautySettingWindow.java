/*
 * Popup that lets the broadcaster pick one of four beauty presets or turn beauty off, then
 * fine-tune whiteness and skin smoothing with two sliders, pushing each change to the
 * VideoManager. A radio check calls selectLevel, which stores currentLevel, moves both sliders to
 * that level's presets and applies all four parameters. Slider moves then reapply the parameters
 * with the dragged value. Showing the window reloads the saved level and slider values from
 * preferences, and dismissing it writes them back. currentLevel is the shared state: -1 means
 * beauty is off, and the slider listeners ignore changes while it is -1.
 */
package com.quavatro.cyvozo.business.room.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.event.ShowEvent;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.meelivevideo.VideoManager;

import de.greenrobot.event.EventBus;

public class BeautySettingWindow extends PopupWindow implements PopupWindow.OnDismissListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = BeautySettingWindow.class.getSimpleName();
	/**
	 * Selected preset index 0 to 3, or -1 when beauty is off; the slider listeners and
	 * restoreSavedLevel check for -1 before using it as an index into the preset arrays.
	 */
	int currentLevel = -1;
	private Context context;
	private VideoManager videoManager;
	private RadioGroup radioGroup;
	private RadioButton level0Button;
	private RadioButton level1Button;
	private RadioButton level2Button;
	private RadioButton level3Button;
	private RadioButton level4Button;
	private SeekBar whiteSeekBar;
	private SeekBar skinSeekBar;
	private View contentView;
	private LinearLayout titleLayout;
	private TextView restoreView;
	private View topSpaceView;
	/**
	 * initViews runs here, so all views and listeners exist once the window is constructed;
	 * nothing reaches the video until a level is selected or showAtLocation restores one.
	 */
	public BeautySettingWindow(Context context, VideoManager videoManager) {
		super(context);
		setAnimationStyle(R.style.dialog_animation);
		this.context = context;
		this.videoManager = videoManager;
		initViews();
	}

	/**
	 * Preset tables indexed by level 0 to 3, one per beauty parameter, and all four must keep four
	 * entries; for level 2 the call becomes setBeautyParam(soft 60, pink 64, white 74, red 23).
	 */
	private int[] pinkValues = {20, 52, 64, 100};
	private int[] whiteValues = {10, 46, 74, 86};
	private int[] redValues = {16, 16, 23, 40};
	private int[] softValues = {50, 66, 60, 66};

	private void initViews() {
		contentView = LayoutInflater.from(this.context).inflate(R.layout.room_beauty_setting, null);
		// Measuring with zero specs, which is unspecified size, right after inflating gives a
		// measured height that getContentHeight can report before the window is shown.
		contentView.measure(0, 0);
		setContentView(contentView);
		radioGroup = (RadioGroup) contentView.findViewById(R.id.rg_beauty);
		radioGroup.setOnCheckedChangeListener(this);
		level0Button = (RadioButton) contentView.findViewById(R.id.rb_beauty_0);
		level1Button = (RadioButton) contentView.findViewById(R.id.rb_beauty_1);
		level2Button = (RadioButton) contentView.findViewById(R.id.rb_beauty_2);
		level3Button = (RadioButton) contentView.findViewById(R.id.rb_beauty_3);
		level4Button = (RadioButton) contentView.findViewById(R.id.rb_beauty_4);
		this.setClippingEnabled(true);
		setFocusable(true);
		setOnDismissListener(this);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		whiteSeekBar = (SeekBar) this.contentView.findViewById(R.id.seekbar_white_beauty);
		skinSeekBar = (SeekBar) this.contentView.findViewById(R.id.seekbar_skin_beauty);
		titleLayout = (LinearLayout) this.contentView.findViewById(R.id.ll_title);
		topSpaceView = this.contentView.findViewById(R.id.ll_topspace);
		// Tapping the empty top area dismisses the window, which runs onDismiss and saves the
		// settings.
		topSpaceView.setOnClickListener(new DismissClickListener(this));
		restoreView = (TextView) this.contentView.findViewById(R.id.tv_beauty_restore);
		restoreView.setOnClickListener(new RestoreClickListener(this));
		// Restore starts hidden; it appears once a slider leaves the current preset value and is
		// hidden again by selectLevel.
		restoreView.setVisibility(View.INVISIBLE);
		whiteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// With no preset there is no index to read the other parameters from, so the drag
				// is ignored.
				if (currentLevel == -1) {
					return;
				}
				updateWhite(progress);
				// At level 1 the preset white is 46: dragging to 50 shows restore, while
				// setProgress(46) from selectLevel leaves it hidden.
				if(progress != BeautySettingWindow.this.whiteValues[currentLevel]){
					restoreView.setVisibility(View.VISIBLE);
				}
			}
		});
		skinSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Same -1 guard as the whiteness slider.
				if (currentLevel == -1) {
					return;
				}
				updateSkin(progress);
				if(progress != BeautySettingWindow.this.softValues[currentLevel]){
					restoreView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Applies the dragged whiteness with the soft, red and pink presets of currentLevel, not with
	 * the skin slider's position, then switches beauty on; callers must have ruled out
	 * currentLevel == -1.
	 */
	private void updateWhite(int white) {
		int soft = this.softValues[currentLevel];
		int red = this.redValues[currentLevel];
		int pink = this.pinkValues[currentLevel];
		applyBeautyParams(soft, pink, white, red);
		this.videoManager.enableBeauty(true);
	}

	/**
	 * Mirror of updateWhite: the dragged value is passed as the soft parameter, while white, red
	 * and pink come from the presets.
	 */
	private void updateSkin(int skin) {
		int white = this.whiteValues[currentLevel];
		int red = this.redValues[currentLevel];
		int pink = this.pinkValues[currentLevel];
		applyBeautyParams(skin, pink, white, red);
		this.videoManager.enableBeauty(true);
	}

	/**
	 * Reads the saved level and slider values, falling back to the level's presets when none were
	 * saved. applyLevel checks the matching button; when that changes the check, onCheckedChanged
	 * runs selectLevel, which resets the sliders to presets, and applyLevel then sets the saved
	 * values, whose slider callbacks reapply them and show restore if they differ.
	 */
	private void restoreSavedLevel(){
		currentLevel = PreferenceManager.getInstance()
				.getInt("beauty_effect_level", -1);
		if (level0Button == null || level1Button == null || level2Button == null || level3Button == null) {
			return;
		}
		if (currentLevel != -1) {
			int defWhite = whiteValues[currentLevel];
			int defSkin = softValues[currentLevel];
			int whiteValue = PreferenceManager.getInstance().getInt("beauty_effect_white", defWhite);
			int skinValue = PreferenceManager.getInstance().getInt("beautiful_effect_skin", defSkin);
			applyLevel(currentLevel, whiteValue, skinValue);
		} else {
			// With beauty off applyLevel only checks the off button, so the two zeros are not
			// used.
			applyLevel(currentLevel, 0, 0);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int level = -1;
		switch (checkedId) {
			case R.id.rb_beauty_0:
				level = -1;
				selectLevel(level);
				break;
			case R.id.rb_beauty_1:
				level = 0;
				selectLevel(level);
				break;
			case R.id.rb_beauty_2:
				level = 1;
				selectLevel(level);
				break;
			case R.id.rb_beauty_3:
				level = 2;
				selectLevel(level);
				break;
			case R.id.rb_beauty_4:
				level = 3;
				selectLevel(level);
				break;
		}
	}

	/**
	 * Height measured in initViews, available before the window is shown so callers can position
	 * it.
	 */
	public int getContentHeight() {
		return this.contentView.getMeasuredHeight();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		restoreSavedLevel();
	}

	@Override
	public void onDismiss() {
		onDismissed();
		EventBus bus = EventBus.getDefault();
		bus.post(new ShowEvent(false));
		if(currentLevel != -1){
			PreferenceManager.getInstance().putInt("beauty_effect_level", currentLevel);
			PreferenceManager.getInstance().putInt("beauty_effect_white",
					this.whiteSeekBar.getProgress());
			PreferenceManager.getInstance().putInt("beautiful_effect_skin",
					this.skinSeekBar.getProgress());
			PreferenceManager.getInstance().commit();
		}else{
			PreferenceManager.getInstance().putInt("beauty_effect_level", currentLevel);
			PreferenceManager.getInstance().commit();
		}
	}

	private void onDismissed() {

	}

	/**
	 * Only moves the UI: checks the level's button and sets both sliders, and for -1 or any other
	 * level it checks the off button and leaves the sliders alone. Any change to the video comes
	 * from the listeners these calls trigger.
	 */
	private void applyLevel(int level, int whiteBeautyValue, int skinBeautyValue) {
		switch (level) {
			case 0:
				level1Button.setChecked(true);
				whiteSeekBar.setProgress(whiteBeautyValue);
				skinSeekBar.setProgress(skinBeautyValue);
				break;
			case 1:
				level2Button.setChecked(true);
				whiteSeekBar.setProgress(whiteBeautyValue);
				skinSeekBar.setProgress(skinBeautyValue);
				break;
			case 2:
				level3Button.setChecked(true);
				whiteSeekBar.setProgress(whiteBeautyValue);
				skinSeekBar.setProgress(skinBeautyValue);
				break;
			case 3:
				level4Button.setChecked(true);
				whiteSeekBar.setProgress(whiteBeautyValue);
				skinSeekBar.setProgress(skinBeautyValue);
				break;
			default:
				level0Button.setChecked(true);
		}
	}

	/**
	 * Does nothing without a VideoManager. For 0 to 3 it shows the title, hides restore, moves
	 * both sliders to the presets and applies all four parameters; currentLevel is set before the
	 * sliders move, so their listeners read the new level. Any other value, including -1, turns
	 * beauty off and hides the title.
	 */
	final void selectLevel(int level) {
		if (this.videoManager == null) {
			return;
		}
		this.currentLevel = level;
		titleLayout.setVisibility(View.VISIBLE);
		restoreView.setVisibility(View.INVISIBLE);
		int skinBeautyValue;
		int whiteBeautyValue;
		switch (level) {
			case 0:
				whiteBeautyValue = whiteValues[0];
				whiteSeekBar.setProgress(whiteValues[0]);
				skinBeautyValue = softValues[0];
				skinSeekBar.setProgress(softValues[0]);
				applyBeautyParams(skinBeautyValue, pinkValues[0], whiteBeautyValue, redValues[0]);
				this.videoManager.enableBeauty(true);
				break;
			case 1:
				whiteBeautyValue = whiteValues[1];
				whiteSeekBar.setProgress(whiteValues[1]);
				skinBeautyValue = softValues[1];
				skinSeekBar.setProgress(softValues[1]);
				applyBeautyParams(skinBeautyValue, pinkValues[1], whiteBeautyValue, redValues[1]);
				this.videoManager.enableBeauty(true);
				break;
			case 2:
				whiteBeautyValue = whiteValues[2];
				whiteSeekBar.setProgress(whiteValues[2]);
				skinBeautyValue = softValues[2];
				skinSeekBar.setProgress(softValues[2]);
				applyBeautyParams(skinBeautyValue, pinkValues[2], whiteBeautyValue, redValues[2]);
				this.videoManager.enableBeauty(true);
				break;
			case 3:
				whiteBeautyValue = whiteValues[3];
				whiteSeekBar.setProgress(whiteValues[3]);
				skinBeautyValue = softValues[3];
				skinSeekBar.setProgress(softValues[3]);
				applyBeautyParams(skinBeautyValue, pinkValues[3], whiteBeautyValue, redValues[3]);
				this.videoManager.enableBeauty(true);
				break;
			default:
				this.currentLevel = -1;
				titleLayout.setVisibility(View.INVISIBLE);
				this.videoManager.enableBeauty(false);
		}
	}

	/**
	 * The one place where the parameters reach the VideoManager; argument order is soft, pink,
	 * white, red.
	 */
	private void applyBeautyParams(int soft, int pink, int white, int red) {
		this.videoManager.setBeautyParam(soft, pink, white, red);
	}

}
