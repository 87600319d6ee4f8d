/*
 * Offers a three-way distance choice: recommend stores 1, open stores 2 and close stores 0. Each
 * choice is shown by making one of three check icons visible and hiding the other two. The choice
 * is kept in the public static distanceState, so it outlives this view and other classes can read
 * it. Recommend and open apply at once, while close waits for a confirm dialog.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.account.model.PrivateStateModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

public class PrivateDistanceSettingView extends CyvoZoBaseView implements View.OnClickListener {
	private static final String TAG = PrivateDistanceSettingView.class.getSimpleName();
	/**
	 * Shared by every instance. It starts at 0, which the icon mapping treats as closed, until a
	 * row is chosen or a response sets it.
	 */
	public static int distanceState = 0;
	private ImageButton backButton;
	private TextView titleView;
	private RelativeLayout recommendContainer;
	private RelativeLayout openContainer;
	private RelativeLayout closeContainer;
	private ImageView recommendIcon;
	private ImageView openIcon;
	private ImageView closeIcon;
	/**
	 * Maps a fetched visible code to the same icon and state as the matching row: 1 is recommend,
	 * 0 is closed and 2 is open. A null response, null data or any other code leaves both the
	 * icons and the state untouched.
	 */
	private HttpCallback statusCallback = new HttpCallback() {

		@Override
		public void onSuccess(BaseHttpResponse response) {
			ObjectResponse<PrivateStateModel> rspResult = (ObjectResponse<PrivateStateModel>) response;
			handleResponse(rspResult);
		}

		public void handleResponse(ObjectResponse<PrivateStateModel> rspResult) {

			if (rspResult == null)
				return;

			PrivateStateModel resultModel = rspResult.getData();
			if (resultModel == null) {
				return;
			}

			if (1 == resultModel.visible) {
				recommendIcon.setVisibility(View.VISIBLE);
				openIcon.setVisibility(View.INVISIBLE);
				closeIcon.setVisibility(View.INVISIBLE);
				distanceState = 1;
			} else if (resultModel.visible == 0) {
				recommendIcon.setVisibility(View.INVISIBLE);
				closeIcon.setVisibility(View.VISIBLE);
				openIcon.setVisibility(View.INVISIBLE);
				distanceState = 0;
			} else if (2 == resultModel.visible) {
				openIcon.setVisibility(View.VISIBLE);
				recommendIcon.setVisibility(View.INVISIBLE);
				closeIcon.setVisibility(View.INVISIBLE);
				distanceState = 2;
			}
		}

		@Override
		public void onFail(int status, String message) {

		}
	};

	/**
	 * Submission replies are accepted here and then discarded.
	 */
	private HttpCallback updateCallback = new HttpCallback() {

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

	public PrivateDistanceSettingView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();
		this.setContentView(R.layout.activity_private_distance_setting);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.settings_private);
		// The three rows take the clicks, and the icons inside them only mark the current choice.
		recommendContainer = (RelativeLayout)findViewById(R.id.private_recommend_container);
		recommendContainer.setOnClickListener(this);
		openContainer = (RelativeLayout)findViewById(R.id.private_open_container);
		openContainer.setOnClickListener(this);
		closeContainer = (RelativeLayout)findViewById(R.id.private_close_container);
		closeContainer.setOnClickListener(this);
		recommendIcon = (ImageView)findViewById(R.id.private_recommend_img);
		openIcon = (ImageView)findViewById(R.id.private_open_img);
		closeIcon = (ImageView)findViewById(R.id.private_close_img);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only delegates to the base class, so nothing is saved or sent when the view hides.
	 */
	@Override
	public void onHide() {
		super.onHide();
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
		case R.id.private_recommend_container:
			// Recommend and open need no confirmation and update distanceState immediately.
			recommendIcon.setVisibility(View.VISIBLE);
			openIcon.setVisibility(View.INVISIBLE);
			closeIcon.setVisibility(View.INVISIBLE);
			distanceState = 1;
			break;
		case R.id.private_open_container:
			openIcon.setVisibility(View.VISIBLE);
			recommendIcon.setVisibility(View.INVISIBLE);
			closeIcon.setVisibility(View.INVISIBLE);
			distanceState = 2;
			break;
		case R.id.private_close_container:
			showCloseConfirm();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Only the right button switches to closed. Cancelling just dismisses the dialog, so the
	 * previous icon and distanceState stay in place.
	 */
	private void showCloseConfirm() {
		TipDialogs.showTwoButtonDialog(getContext(),  ResourceUtils.getString(R.string.global_tip),
				ResourceUtils.getString(R.string.private_close_tip),
				new InkeDialogTwoButton.ButtonListener() {
					@Override
					public void onRightBtnClicked(InkeDialogTwoButton inkeDialogTwoButton) {
						recommendIcon.setVisibility(View.INVISIBLE);
						openIcon.setVisibility(View.INVISIBLE);
						closeIcon.setVisibility(View.VISIBLE);
						distanceState = 0;
						inkeDialogTwoButton.dismiss();
					}

					@Override
					public void onLeftBtnClicked(InkeDialogTwoButton inkeDialogTwoButton) {
						inkeDialogTwoButton.dismiss();
					}
				});
	}

}
