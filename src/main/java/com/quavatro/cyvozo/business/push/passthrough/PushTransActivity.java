/*
 * Trampoline activity opened from a push notification. It reports the open for the PushModel in
 * the PUSH_MODEL extra, then resolves the class named in PUSH_TO_WHERE and starts it with a copy
 * of the incoming intent and its extras. It finishes itself whether or not a target is started.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.push.NotificationSettings;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

public class PushTransActivity extends CyvoZoBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        //统计
        PushModel pushModel = (PushModel) intent.getSerializableExtra("PUSH_MODEL");
        if (pushModel != null) {
            NotificationSettings.reportNotificationOpened(pushModel);
        }

        Class to = null;
        Bundle bundle = intent.getExtras();
        String to_where = intent.getStringExtra("PUSH_TO_WHERE");
        if (TextUtils.isEmpty(to_where)) {
            finish();
            return;
        }
        try {
            // PUSH_TO_WHERE must be a fully qualified class name; an unknown name is printed and
            // nothing is started.
            to = Class.forName(to_where);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent newIntent = null;
        if (to != null) {
            // Copying the intent keeps its action, data, flags and extras, and setClass then
            // redirects it to the target component.
            newIntent = new Intent(intent);
            newIntent.setClass(this, to);
        }
        if (newIntent != null) {
            newIntent.putExtras(bundle);
            startActivity(newIntent);
        }
        finish();
    }
}
