/*
 * Shows a PhoneLoginView with custom enter and exit transitions and passes it the FROM_PHONE_LOGIN
 * extra as its source.
 */
package com.quavatro.cyvozo.business.login.ui;

import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.login.event.LoginPhoneBindEvent;
import com.quavatro.cyvozo.business.login.ui.view.PhoneLoginView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

import de.greenrobot.event.EventBus;

public class PhoneLoginActivity extends CyvoZoBaseActivity {
    private PhoneLoginView loginView;

    private String fromSource = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyEnterAnimation();
        setContentView(R.layout.activity_phone_login);

        // getStringExtra gives null when the extra is absent, replacing the empty default.
        fromSource = getIntent().getStringExtra("FROM_PHONE_LOGIN");
        loginView = (PhoneLoginView) this.findViewById(R.id.layout_phone_view);
        // fromType must be set before onLoad().
        loginView.fromType = fromSource;
        loginView.onLoad();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is set after super.finish() so that it applies to this activity's
        // closing.
        applyExitAnimation();
    }

    @Override
    protected void onDestroy() {
        loginView.onRelease();
        super.onDestroy();
    }

    private void applyEnterAnimation() {
        overridePendingTransition(R.anim.push_bottom_in, R.anim.empyt_anim);
    }

    private void applyExitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        // Comparing from the constant side handles a null fromSource; only the bind flow posts
        // LoginPhoneBindEvent(false) before the normal back handling runs.
        if ("LOGIN_PHONE_BIND".equals(fromSource)){
            EventBus.getDefault().post(new LoginPhoneBindEvent(false));
        }
        super.onBackPressed();
    }
}
