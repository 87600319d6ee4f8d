/*
 * Wraps the QQ SDK's AssistActivity so that a failing base onCreate finishes the activity instead
 * of crashing, and so that a recreated instance closes itself if nothing comes back. The
 * RESTART_FLAG read from saved state, together with flags set in onNewIntent and onActivityResult,
 * decides in onResume whether to finish.
 */
package com.quavatro.cyvozo.base.share.core.thirdpartyentryui;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.common.AssistActivity;

/**
 * QQ分享的中间界面
 *
 */
public class QQAssistAdapterActivity extends AssistActivity {

    private boolean newIntentReceived;
    private boolean resultReceived;
    private boolean restartFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                // getBoolean yields false when the key is absent, so only saved state that stored
                // true enables the close in onResume.
                restartFlag = savedInstanceState.getBoolean("RESTART_FLAG");
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a restored instance with the flag set, which has received neither a new intent nor
        // an activity result, is closed.
        if (!newIntentReceived && !resultReceived && restartFlag && !this.isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        newIntentReceived = true;
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        resultReceived = true;
        super.onActivityResult(requestCode, resultCode, data);
    }
}
