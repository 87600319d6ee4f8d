package com.tencent.connect.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK class of the same name (no registry serves it): QQ is not on this host, so sign-in and share
 * report an error. Like the SDK's screen, it marks its saved state with RESTART_FLAG, so that a recreated screen knows it.
 */
public class AssistActivity extends Activity {

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("RESTART_FLAG", true);
        super.onSaveInstanceState(outState);
    }
}
