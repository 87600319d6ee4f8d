/*
 * Shows a PhoneBindedView filled with a bind type and number read from the launching intent's
 * extras. When the activity receives a new intent instead of being recreated, it rereads those
 * extras and refreshes the same view.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.business.user.account.ui.view.PhoneBindedView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

public class PhoneBindedActivity extends CyvoZoBaseActivity {

    private String bindNum;
    private String bindType;
    PhoneBindedView phoneBindedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            this.bindType = intent.getStringExtra("phone_bind_type");
            this.bindNum = intent.getStringExtra("phone_bind_num");
        }
        // The view is built only after the extras are read, so setData sees them; with a null
        // intent or missing extras both values reach the view as null.
        this.phoneBindedView = new PhoneBindedView(this);
        this.currentView = this.phoneBindedView;
        this.setContentView(this.phoneBindedView);
        this.phoneBindedView.setData(this.bindType, this.bindNum);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            this.bindType = intent.getStringExtra("phone_bind_type");
            this.bindNum = intent.getStringExtra("phone_bind_num");
        }
        // The check skips the refresh if no view exists yet. If the new intent is null, the
        // previous type and number are passed again.
        if (null != this.phoneBindedView) {
            this.phoneBindedView.setData(this.bindType, this.bindNum);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
