/*
 * Shows a phone-number verification view filled with the country and phone extras of the launching
 * Intent, or closes at once when either extra is absent.
 */
package com.quavatro.cyvozo.business.user.account.device;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

public class DeviceFirstTelVertifyActivity extends CyvoZoBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // Both extras are required; a null Intent or a missing extra ends the activity in onCreate
        // without setting any content view.
        if ((it != null) && (it.hasExtra("TEL_NUM")) && (it.hasExtra("COUNTRY_NUM"))) {
            DeviceFirstTelVerifyView firstTelVerifyView = new DeviceFirstTelVerifyView(this);
            currentView = firstTelVerifyView;
            String phoneNum = getIntent().getStringExtra("TEL_NUM");
            String countryNum = getIntent().getStringExtra("COUNTRY_NUM");
            firstTelVerifyView.setData(countryNum, phoneNum);
            setContentView(firstTelVerifyView);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
