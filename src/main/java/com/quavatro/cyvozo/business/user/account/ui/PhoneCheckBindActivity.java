/*
 * Reads a country code and a bind number from the launching intent's extras and hands them to a
 * new PhoneCheckBindView, which becomes both the content view and currentView.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.business.user.account.ui.view.PhoneCheckBindView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

public class PhoneCheckBindActivity extends CyvoZoBaseActivity {

    private String countryCode;
    private String bindNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            this.countryCode = intent.getStringExtra("phone_bind_country_code");
            this.bindNum = intent.getStringExtra("phone_bind_num");
        }
        PhoneCheckBindView phoneCheckBindView = new PhoneCheckBindView(this);
        this.currentView = phoneCheckBindView;
        this.setContentView(phoneCheckBindView);
        // Either value is null when the intent is null or lacks that extra. There is no
        // onNewIntent override here, so later intents never update the view.
        phoneCheckBindView.setData(this.countryCode, this.bindNum);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
