/*
 * Shows two toggles for whether distance and activity are visible, fills them from the privacy
 * state fetched when init runs, and writes both codes back through PrivateManager when the view
 * hides. Every toggle change goes through setDistanceVisible or setActiveVisible, which keep the
 * checked state, the tip text and the numeric codes distanceStatus and activeStatus in step. When
 * a tap turns a toggle off, the tap is undone at once and a confirm dialog is shown instead.
 * Closing activity is refused when the user's level is below the server's limit. Submission waits
 * on stateLoaded, which only a fetch that returns a data model sets.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.business.shortvideo.ShortVideoLauncher;
import com.quavatro.cyvozo.business.user.account.model.ActiveLimitInfo;
import com.quavatro.cyvozo.business.user.account.model.PrivateManager;
import com.quavatro.cyvozo.business.user.account.model.PrivateStateModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

/**
 * Two toggles, distance and active visibility. The state is loaded from the server in onCreate,
 * and both values are sent back on every onPause once that state has loaded.
 */
public class PrivacySettingView extends CyvoZoBaseView implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener  {
	private static final String TAG = PrivacySettingView.class.getSimpleName();
	private GlobalTitleBar titleBar;
	private TextView distanceDescView;
	private TextView activeDescView;
	private ToggleButton distanceToggle;
	private ToggleButton activeToggle;
	/**
	 * Activity code sent to the server, 1 for visible and 0 for hidden. It stays 0 until the fetch
	 * or a toggle sets it.
	 */
	private int activeStatus;
	/**
	 * Distance code sent to the server, where 0 means hidden. A nonzero value survives turning the
	 * toggle on, so a fetched 2 stays 2, while 0 becomes 1 when the toggle is turned back on.
	 */
	private int distanceStatus = 2;
	private int activeDefault = 1;
	/**
	 * Local cache of the distance toggle. It is created on the first setDistanceVisible call with
	 * that call's value as its initial value, and it is saved on every call after that.
	 */
	private LocalCacheFactory.LocalCache settingsStore;
	/**
	 * Message and minimum user level taken from the fetched active_limit. The level stays 0 if the
	 * response carries none, so no user with a level of 0 or more is refused.
	 */
	private String activeLimitContent;
	private int activeLimitLevel;
	/**
	 * Set only when the fetch returns a non-null data model, and it gates submission in onHide.
	 */
	private boolean stateLoaded;
	private HttpCallback<ObjectResponse<PrivateStateModel>> statusCallback = new HttpCallback() {
		@Override
		public void onSuccess(BaseHttpResponse response) {
			ObjectResponse<PrivateStateModel> rspResult = (ObjectResponse<PrivateStateModel>) response;
			handleResponse(rspResult);
		}
		// distanceStatus takes the raw server code before the toggle is set, so
		// setDistanceVisible(true) keeps a 2 rather than turning it into 1. Example: visible 2
		// stores 2 and checks the toggle, and the code stays 2. Visible 0 unchecks the toggle and
		// stores 0. A code outside 0 to 2 is stored but leaves the toggle as it was.
		public void handleResponse(ObjectResponse<PrivateStateModel> rspResult) {
			if (rspResult == null)
				return;
			PrivateStateModel resultModel = rspResult.getData();
			if (resultModel == null) {
				return;
			}
			stateLoaded = true;
			distanceStatus = resultModel.visible;
			if (1 == resultModel.visible) {
				setDistanceVisible(true);
			} else if (resultModel.visible == 0) {
				setDistanceVisible(false);
			} else if (2 == resultModel.visible) {
				setDistanceVisible(true);
			}

			// Activity codes other than 1 or 0 leave both activeStatus and the toggle unchanged.
			if (1 == resultModel.active) {
				setActiveVisible(true);
			} else if (resultModel.active == 0) {
				setActiveVisible(false);
			}
			ActiveLimitInfo limitInfo = resultModel.active_limit;
			if (limitInfo != null) {
				activeLimitContent = limitInfo.content;
				activeLimitLevel = limitInfo.level;
			}
		}
		// On failure the fields keep their defaults (distance 2, active 0), and onPause does not
		// submit them.
		@Override
		public void onFail(int status, String message) {

		}
	};

	/**
	 * Replies to a submission arrive here, but nothing is done with them, so the view keeps what
	 * it already shows.
	 */
	private HttpCallback<ObjectResponse<PrivateStateModel>> updateCallback = new HttpCallback() {

		@Override
		public void onSuccess(BaseHttpResponse response) {
			ObjectResponse<PrivateStateModel> rspResult = (ObjectResponse<PrivateStateModel>) response;
			handleResponse(rspResult);
		}

		public void handleResponse(ObjectResponse<PrivateStateModel> rspResult){
		}

		@Override
		public void onFail(int status, String message) {

		}
	};

	public PrivacySettingView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();
		this.setContentView(R.layout.activity_private_shortvideo_setting);
		titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(ResourceUtils.getString(R.string.usersetting_privacy));
		titleBar.setStyle(0);
		titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
			@Override
			public void onBackClick() {
				((CyvoZoBaseActivity) getContext()).finish();
			}
		});
		distanceDescView = (TextView) findViewById(R.id.private_distance_desc);
		distanceToggle = (ToggleButton) findViewById(R.id.togglebtn_distance);
		// The listeners are attached before the fetch, so the setChecked calls made by the fetch
		// also reach onCheckedChanged.
		distanceToggle.setOnCheckedChangeListener(this);
		activeDescView = (TextView) findViewById(R.id.private_active_desc);
		activeToggle = (ToggleButton) findViewById(R.id.togglebtn_active);
		activeToggle.setOnCheckedChangeListener(this);
		// The distance and short-video rows lead on through onClick.
		findViewById(R.id.private_setting_distance).setOnClickListener(this);
		findViewById(R.id.ll_shortvideo_online).setOnClickListener(this);
		// The fetch starts last, after both toggles and their text views exist, because its
		// callback calls setChecked and setText on them.
		getPrivateDistanceActiveStatus();
	}

	@Override
	public void onHide() {
		// Submits on every pause once the state has loaded, whether or not anything changed.
		if (stateLoaded) {
			submitPrivacySettings();
		}
	}

	@Override
	 public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			try{
				((CyvoZoBaseActivity) getContext()).finish();
			}catch(Exception e){
				ThrowableExtension.printStackTrace(e);
			}
			break;
		case R.id.private_setting_distance:
			DMGT.openPrivateDistanceSetting(getContext());
			break;
		case R.id.ll_shortvideo_online:
			ShortVideoLauncher.openShortVideoService(getContext());
			break;
		default:
			break;
		}
	}

	/**
	 * Runs for user taps and also for setChecked calls made by the code. Turning a toggle on only
	 * syncs its text and code. Turning it off acts only when isPressed() is true, so off-changes
	 * made by the code itself never open dialogs.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChange) {
		switch (compoundButton.getId()) {
			case R.id.togglebtn_distance:
				if (!isChange) {
					 if(compoundButton.isPressed()){
						 confirmCloseDistance();
					 }
				} else {
					setDistanceVisible(true);
				}
				break;
			case R.id.togglebtn_active:
				if(!isChange){
					if(compoundButton.isPressed()){
						// Closing activity is refused when the user's level is below
						// activeLimitLevel. Example: with a limit of 10, level 5 gets the refusal
						// dialog and level 10 gets the confirm dialog. With no current user the
						// level check is skipped.
						UserModel currentUser = UserManager.getInstance().getCurrentUser();
						if(currentUser != null ){
							if (currentUser.level < activeLimitLevel) {
								rejectActiveClose();
							} else {
								confirmCloseActive();
							}
						} else {
							confirmCloseActive();
						}
					}
				} else {
					setActiveVisible(true);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Turning off always stores 0, and turning on raises only 0 to 1. The setChecked call can
	 * re-enter onCheckedChanged, which calls this again with true for an on-change. That second
	 * setChecked finds the state unchanged and does not fire the listener again.
	 */
	private void setDistanceVisible(boolean visible) {
		distanceToggle.setChecked(visible);
		distanceDescView.setText(visible ? getResources().getText(R.string.private_distance_opened_tip) :
				getResources().getText(R.string.private_distance_closed_tip));
		if (visible) {
			if (distanceStatus == 0) {
				distanceStatus = 1;
			}
		} else {
			distanceStatus = 0;
		}
		if (settingsStore == null) {
			settingsStore = LocalCacheFactory.createCache("privacy.distance.settings", visible);
		}
		settingsStore.save(visible);
	}

	/**
	 * Stores 1 or 0 along with the toggle and tip text, because the activity code has no third
	 * value to preserve.
	 */
	private void setActiveVisible(boolean visible) {
		activeToggle.setChecked(visible);
		activeDescView.setText(visible ? getResources().getText(R.string.private_active_opened_tip) :
				getResources().getText(R.string.private_active_closed_tip));
		if (visible) {
			activeStatus = 1;
		} else {
			activeStatus = 0;
		}

	}

	private void getPrivateDistanceActiveStatus() {
		PrivateManager.getPrivateDistanceActiveStatus(statusCallback).subscribe();
	}

	/**
	 * Both codes are sent together, so a change to one toggle also resends the current value of
	 * the other.
	 */
	private void submitPrivacySettings() {
		PrivateManager.setPrivateDistanceState(distanceStatus, activeStatus, updateCallback).subscribe();
	}

	/**
	 * The tap has already unchecked the toggle, so it is checked again first and stays on until
	 * the user confirms. Confirming changes only local state, which reaches the server when the
	 * view hides.
	 */
	private void confirmCloseDistance() {
		setDistanceVisible(true);
		TipDialogs.showTwoButtonDialog(getContext(), ResourceUtils.getString(R.string.global_tip),
				ResourceUtils.getString(R.string.private_distance_close_tip),
				new InkeDialogTwoButton.ButtonListener() {
						@Override
						public void onRightBtnClicked(InkeDialogTwoButton inkeDialogTwoButton) {
							setDistanceVisible(false);
							inkeDialogTwoButton.dismiss();
						}
						@Override
						public void onLeftBtnClicked(InkeDialogTwoButton inkeDialogTwoButton) {
							setDistanceVisible(true);
							inkeDialogTwoButton.dismiss();
						}
				});
	}

	/**
	 * Works like confirmCloseDistance, except that confirming submits at once rather than waiting
	 * for onHide.
	 */
	private void confirmCloseActive() {
		setActiveVisible(true);
		TipDialogs.showTwoButtonDialog(getContext(), ResourceUtils.getString(R.string.global_tip),
				ResourceUtils.getString(R.string.private_active_close_tip),
				new InkeDialogTwoButton.ButtonListener() {
					@Override
					public void onRightBtnClicked(InkeDialogTwoButton inkeDialogTwoButton) {
						setActiveVisible(false);
						submitPrivacySettings();
						inkeDialogTwoButton.dismiss();
					}
					@Override
					public void onLeftBtnClicked(InkeDialogTwoButton inkeDialogTwoButton) {
						setActiveVisible(true);
						inkeDialogTwoButton.dismiss();
					}
		});
	}

	/**
	 * Shows the server's limit message in a one-button dialog that touching outside does not
	 * close. The first back-key press dismisses it and is consumed, while repeated key events fall
	 * through to default handling.
	 */
	private void showActiveCloseError() {

		InkeDialogOneButton tipDialog = InkeDialogOneButton.newInstance(getContext());
		tipDialog.setContent(activeLimitContent);
		tipDialog.setTitle(ResourceUtils.getString(R.string.global_tip));
		tipDialog.setBtnText(ResourceUtils.getString(R.string.private_active_close_error_tip_confirm));
		tipDialog.setCanceledOnTouchOutside(false);
		tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				// 按返回键
				if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
					dialogInterface.dismiss();
					return true;
				}
				return false;
			}
		});
		tipDialog.setOnConfirmListener(new InkeDialogOneButton.OnConfirmListener() {
			@Override
			public void onConfirm(Dialog dialog) {
				dialog.dismiss();
			}
		});
		// A failure in show() is printed and swallowed, so rejectActiveClose still goes on to
		// re-check the toggle.
		try {
			tipDialog.show();
		}catch(Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Re-checks the activity toggle after the dialog is shown, which undoes the user's tap and
	 * keeps activeStatus at 1.
	 */
	private void rejectActiveClose() {
		showActiveCloseError();
		setActiveVisible(true);
	}

}
