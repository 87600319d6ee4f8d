/*
 * Update prompt that tracks its own display and button taps and lays itself out by dialog mode. In
 * forced mode it becomes a download and install progress view. The constructor sends the shown
 * event, inflates the layout and binds the views. Callers then call updateContent to fill in the
 * text and set a listener for confirm, cancel and dismiss. The dialog subscribes to EventBus when
 * its views are bound and unsubscribes in its dismiss listener, and DownloadProgressEvent actions
 * 1 to 5 drive the progress view.
 */
package com.quavatro.cyvozo.appupdate.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.appupdate.event.DownloadProgressEvent;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.widget.floatingview.ActivityTracker;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserLevelClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUserLevelUp;

import de.greenrobot.event.EventBus;

public class VersionUpdateProtocolDialog extends CommonDialog implements View.OnClickListener {

	/**
	 * Each call site checks for a null listener, so setting one is optional.
	 */
	public interface DialogListener {
		void onConfirm();

		void onCancel();

		void onDismissed(DialogInterface dialog);
	}

	public static final String TAG = VersionUpdateProtocolDialog.class.getSimpleName();
	private DialogListener listener;

	private TextView mTitle;
	private View mDivider;
	private TextView mContent;
	private Button mConfirm;
	private Button mCancel;
	private View horizontalLine;
	private LinearLayout progressLayout;
	private ProgressBar progressBar;
	private TextView progressText;

	/**
	 * One of four mode strings that updateContent, onClick and the progress handler all branch on.
	 * It must not be null, because it is used in a switch and with equals.
	 */
	private String dialogMode;

	/**
	 * Set only when updateContent runs in notify_force_update mode.
	 */
	private boolean forceUpdate;

	/**
	 * Update id attached to every tracking event this dialog sends.
	 */
	private int upId;

	/**
	 * Shared by every instance and prefixed only in the two notify modes.
	 */
	private static String contentPrefix = "新版内容抢先看：\n";

	public VersionUpdateProtocolDialog(@NonNull Activity context, String dialogMode, int up_id) {
		super(context, R.style.Version_Update_ShowDialog);
		// The shown event goes out on construction, before show() is ever called.
		TrackUserLevelUp trackUserLevelUp = new TrackUserLevelUp();
		trackUserLevelUp.up_id = up_id;
		Trackers.sendTrackData(trackUserLevelUp);
		// Must come before setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		upId = up_id; //记录升级信息的埋点信息
		this.dialogMode = dialogMode;
		setContentView(R.layout.dialog_version_update_protocol);
		// initViews runs after the content view is set because it looks up views in that layout.
		setupWindow();
		initViews();
	}

	private void setupWindow() {
		getWindow().setGravity(Gravity.CENTER);
		setCancelable(false);
		setCanceledOnTouchOutside(false);// 点击外部不可退出
	}

	public void initViews() {
		mTitle = (TextView) findViewById(R.id.tv_dialog_title);
		mConfirm = (Button) findViewById(R.id.btn_dialog_right);
		mConfirm.setOnClickListener(this);
		mCancel = (Button) findViewById(R.id.btn_cancel);
		mCancel.setOnClickListener(this);
		mDivider = findViewById(R.id.view_line);
		mContent = (TextView) findViewById(R.id.tv_dialog_content);
		horizontalLine = findViewById(R.id.horizontal_line_view);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressText = (TextView) findViewById(R.id.progress_text);

		// Pairs with the unregister in the dismiss listener below, so progress events reach the
		// dialog only until it is dismissed.
		registerEventBus();
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				unregisterEventBus();
				if (listener != null)
					listener.onDismissed(dialog);
			}
		});
	}

	@Override
	protected void initDialogAttrs(Context ctx) {
		// Lays the dialog out as a full-width bottom panel whose height comes from a dimension
		// resource, and sets the owner activity when the context is one.
		setCanceledOnTouchOutside(true);
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		Resources resources = ctx.getResources();
		lp.height = (int) resources.getDimension(R.dimen.dimens_dip_270);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setGravity(Gravity.BOTTOM);
		w.setAttributes(lp);
		if (ctx instanceof Activity) {
			this.setOwnerActivity((Activity) ctx);
		}
	}

	/**
	 * apkSize is shown as whole megabytes, so 12 gives the confirm label 更新(12MB). An unknown mode
	 * leaves the layout's own texts.
	 */
	public void updateContent(String contentText, int apkSize) {
		switch (dialogMode) {
			case "notify_update":
				mTitle.setText(AppContexts.getString4(R.string.notify_text_title));
				mContent.setText(contentPrefix + contentText);

				mCancel.setText(AppContexts.getString4(R.string.notify_text_cancel));
				mConfirm.setText("更新" + "(" + apkSize + "MB)");
				break;

			case "notify_force_update":
				// Read by the progress handler for action 2.
				forceUpdate = true;
				mTitle.setText(AppContexts.getString4(R.string.notify_text_title));
				mContent.setText(contentPrefix + contentText);

				// Forced mode has no cancel path, so only the confirm button remains.
				mCancel.setVisibility(View.GONE);
				mDivider.setVisibility(View.GONE);
				mConfirm.setClickable(true);
				mConfirm.setText("更新" + "(" + apkSize + "MB)");
				break;

			case "check_update":
				mTitle.setText(AppContexts.getString4(R.string.check_text_title));
				mContent.setGravity(Gravity.CENTER);
				mContent.setText(contentText);

				mCancel.setText(AppContexts.getString4(R.string.notify_text_cancel));
				mConfirm.setText(AppContexts.getString4(R.string.notify_text_confirm));
				break;

			case "check_newest_update":
				mTitle.setText(AppContexts.getString4(R.string.check_text_title));
				mContent.setGravity(Gravity.CENTER);
				mContent.setText(contentText);

				// Already up to date, so a single acknowledgement button is shown.
				mCancel.setVisibility(View.GONE);
				mDivider.setVisibility(View.GONE);
				mConfirm.setText(AppContexts.getString4(R.string.check_text_confirm_newest));
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and handed to onBackPressed, whose effect depends on the dialog's
		// cancelable flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
			return true;
		} else {
			IKLog.error("onKeyDown.......");
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.btn_cancel: {

				TrackUserLevelClick trackUserLevelClick = new TrackUserLevelClick();
				trackUserLevelClick.up_id = upId;
				trackUserLevelClick.type = "no";
				Trackers.sendTrackData(trackUserLevelClick);

				// Tracking is sent first. Then the dialog closes and the tracker's showing flag is
				// cleared before the listener hears onCancel.
				dismiss();
				ActivityTracker.getInstance().setDialogShowing(false);
				if (listener != null)
					listener.onCancel();
			}
			break;
			case R.id.btn_dialog_right: {

				// No "yes" event when the app is already newest, since that button only
				// acknowledges.
				if (!dialogMode.equals("check_newest_update")) {

					TrackUserLevelClick trackUserLevelClick = new TrackUserLevelClick();
					trackUserLevelClick.up_id = upId;
					trackUserLevelClick.type = "yes";
					Trackers.sendTrackData(trackUserLevelClick);

				}

				// Forced mode stays open so download progress can update it, while other modes
				// close before onConfirm.
				if (!dialogMode.equals("notify_force_update")) {
					dismiss();
					ActivityTracker.getInstance().setDialogShowing(false);
				}

				if (listener != null)
					listener.onConfirm();
			}
			break;
			default:
				break;
		}
	}

	//下面的方法处理下载进度的监听

	public void onEventMainThread(DownloadProgressEvent event) {
		if (event != null) {
			// Only forced mode shows progress, and events in any other mode are ignored.
			if (dialogMode.equals("notify_force_update")) {
				switch (event.action) {
					case 1: {
						showDownloading();
					}
					break;
					case 2: {
						// forceUpdate is true here whenever updateContent ran. Each progress event
						// therefore resets the view through showDownloading, then overwrites the
						// 0% it set: progress 42 shows 42% and a bar at 42.
						if (forceUpdate) {
							showDownloading();
						}
						progressText.setText(event.progress + "%");
						progressBar.setProgress(event.progress);
					}
					break;
					// Download finished: the bar is full and confirm offers installing, while the
					// progress layout stays visible.
					case 3: {
						progressText.setText("100%");
						progressBar.setProgress(100);
						mConfirm.setClickable(true);
						mConfirm.setText("前往安装");
					}
					break;
					// Action 4, also posted by InstallPackageActivity on refusal or failure. It
					// hides the progress layout, brings the divider line back with a 20dp top
					// margin, and re-enables confirm as an update button.
					case 4: {
						horizontalLine.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) horizontalLine.getLayoutParams();
						params.topMargin = DensityUtils.dp2px(getContext(), 20.0F);
						progressLayout.setVisibility(View.GONE);
						mConfirm.setClickable(true);
						mConfirm.setText("前往更新");
					}
					break;
					// Action 5 is posted once the installer is launched. It gives the same layout
					// as action 4, but the label offers installing.
					case 5: {
						horizontalLine.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) horizontalLine.getLayoutParams();
						params.topMargin = DensityUtils.dp2px(getContext(), 20.0F);
						progressLayout.setVisibility(View.GONE);
						mConfirm.setClickable(true);
						mConfirm.setText("前往安装");
					}
					break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Disables confirm so taps during the download do nothing. The line is made INVISIBLE rather
	 * than GONE, so its space is kept while its margin drops to 0.
	 */
	private void showDownloading() {
		horizontalLine.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) horizontalLine.getLayoutParams();
		params.topMargin = 0;
		mConfirm.setClickable(false);
		mConfirm.setText("更新中");
		progressLayout.setVisibility(View.VISIBLE);
		progressText.setText("0%");
		progressBar.setProgress(0);
	}

	private void registerEventBus() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	private void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}


	public void setOnDialogListener(DialogListener listener) {
		// Replaces any earlier listener, and null turns the callbacks off.
		this.listener = listener;
	}

}
