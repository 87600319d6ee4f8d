/*
 * Activity that hosts a single page: initLayout shows UserNotifyViewImpl with a null second
 * argument, and onCreate and onDestroy only defer to the superclass.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.business.user.account.ui.view.UserNotifyViewImpl;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class UserSettingMsgNoDisturbActivity extends OnePageSwipebackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayout() {
		showPage(UserNotifyViewImpl.class, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
