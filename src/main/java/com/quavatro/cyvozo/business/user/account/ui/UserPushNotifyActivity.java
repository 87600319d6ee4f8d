/*
 * Shows UserPushNotifyView and forwards the launching intent's "from" extra to it inside a freshly
 * built ViewParam.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.business.user.account.ui.view.UserPushNotifyView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class UserPushNotifyActivity extends OnePageSwipebackActivity {

    private ViewParam viewParam;
    @Override
    protected void initLayout() {
      viewParam = new ViewParam();
      // The bundle is created even for a null intent, so the view always gets non-null extras. If
      // "from" is missing, the key maps to null.
      viewParam.extras = new Bundle();
      Intent intent = this.getIntent();
      if (null != intent) {
        viewParam.extras.putString("from", intent.getStringExtra("from"));
      }
      this.showView(UserPushNotifyView.class, viewParam);
    }


}
