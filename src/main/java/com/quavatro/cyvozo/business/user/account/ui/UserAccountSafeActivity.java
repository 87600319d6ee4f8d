/*
 * Opens the account security screen and forwards an optional device security result from the
 * launching intent into UserAccountSafeView.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.business.user.account.device.DeviceSecurityInfoResultModel;
import com.quavatro.cyvozo.business.user.account.ui.view.UserAccountSafeView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class UserAccountSafeActivity extends OnePageSwipebackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayout() {
		final Intent intent = getIntent();

		if (intent != null) {
			final ViewParam viewParam = new ViewParam();

			// When USER_DEV_INFO is absent, extras stay null and the view gets a ViewParam with no
			// bundle.
			if (intent.hasExtra("USER_DEV_INFO")) {
				final DeviceSecurityInfoResultModel data = intent.getParcelableExtra("USER_DEV_INFO");
				viewParam.extras = new Bundle();
				viewParam.extras.putParcelable("USER_DEV_INFO", data);
			}

			this.showView(UserAccountSafeView.class, viewParam);
		} else {
			// Without an intent there is nothing to show, so the activity closes.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
