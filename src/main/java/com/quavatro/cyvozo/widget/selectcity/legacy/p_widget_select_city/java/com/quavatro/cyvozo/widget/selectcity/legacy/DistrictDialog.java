/*
 * Bottom dialog that hosts a DistrictWheelView. On every dismiss it reads the wheel's current
 * province and city, joins them as "province&city" and sends that string as the home town in a
 * user profile update. While the dialog is shown, selection events from the wheel refresh the same
 * three fields.
 */
package com.quavatro.cyvozo.widget.selectcity.legacy.p_widget_select_city.java.com.quavatro.cyvozo.widget.selectcity.legacy;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;

import de.greenrobot.event.EventBus;

public class DistrictDialog extends CommonDialog {
	private Context context;
	private DistrictWheelView wheelView;
	private String province;
	private String city;
	private String homeTown;

	public DistrictDialog(Context context) {
		super(context, R.style.CommonDialog);
		this.context = context;
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.district_dialog);
		initWindow();
		wheelView = (DistrictWheelView) findViewById(R.id.district_view);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.a().c(this);
	}

	/**
	 * Reads the names from the wheel rather than from the event, whose fields are private.
	 */
	public void onEventMainThread(DistrictWheelView.SelectedDistrictEvent event) {
		if (event != null) {
			this.province = wheelView.getCurrentProvince();
			this.city = wheelView.getCurrentCity();
			this.homeTown = this.province + "&" + this.city;
		}
	}

	/**
	 * Sizes the window to the full display width and 30% of its height, docked at the bottom; on a
	 * 1080x1920 display that is 1080x576 px.
	 */
	protected void initWindow() {
		super.initDialogAttrs(context);

		Point size = new Point();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();

		d.getSize(size);
		lp.height = (int) (size.y * 0.3);
		lp.width = size.x;

		w.setGravity(Gravity.BOTTOM);
		w.setAttributes(lp);
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// Names are read after super.dismiss. With no selection the getters return "", so homeTown
		// is just "&", and it is still sent.
		this.province = wheelView.getCurrentProvince();
		this.city = wheelView.getCurrentCity();
		this.homeTown = this.province + "&" + this.city;

		updateHomeTown(homeTown);
	}

	/**
	 * Only the last argument is set; the other profile fields are passed as null or -1, and the
	 * returned result is subscribed to.
	 */
	private void updateHomeTown(String homeTown) {
		UserInfoCtrl
				.updateUserProfile(null, -1, null, -1, null, null, null, null,
						null, homeTown).subscribe();
	}
}
