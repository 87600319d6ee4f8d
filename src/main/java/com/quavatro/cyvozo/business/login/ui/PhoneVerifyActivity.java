/*
 * Shows a PhoneVerifyView with the same custom transitions as the phone login screen and passes it
 * the relieve_uid extra.
 */
package com.quavatro.cyvozo.business.login.ui;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.login.ui.view.PhoneVerifyView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

public class PhoneVerifyActivity extends CyvoZoBaseActivity {
    private PhoneVerifyView verifyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyEnterAnimation();
        setContentView(R.layout.activity_phone_verify);

        // onLoad() runs before the uid is set.
        verifyView = (PhoneVerifyView) this.findViewById(R.id.layout_phone_view);
        verifyView.onLoad();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, which is still passed to setRelieveUid; with a null intent
            // the setter is never called.
            int uid = intent.getIntExtra("relieve_uid", 0);
            verifyView.setRelieveUid(uid);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition follows super.finish() so that it applies to this activity's
        // closing.
        applyExitAnimation();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the onLoad() call in onCreate.
        verifyView.onRelease();
        super.onDestroy();
    }

    private void applyEnterAnimation() {
        overridePendingTransition(R.anim.push_bottom_in, R.anim.empyt_anim);
    }

    private void applyExitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.push_bottom_out);
    }
}
