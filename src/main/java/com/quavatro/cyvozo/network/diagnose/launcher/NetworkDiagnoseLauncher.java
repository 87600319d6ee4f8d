/*
 * Opens CheckNetworkActivity with the diagnosis config serialized to JSON in the "config" extra,
 * the same JSON form that NetworkDiagnosePresenter.start parses into a NetworkDiagnoseConfig.
 */
package com.quavatro.cyvozo.network.diagnose.launcher;

import android.content.Context;
import android.content.Intent;

import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.network.diagnose.api.NetworkDiagnoseConfig;
import com.quavatro.cyvozo.network.diagnose.ui.CheckNetworkActivity;

public class NetworkDiagnoseLauncher {

    public void start(Context ctx, NetworkDiagnoseConfig config) {
        Intent intent = new Intent(ctx, CheckNetworkActivity.class);
        String configStr = SafeJsonUtils.toJson(config);
        intent.putExtra("config", configStr);

        ctx.startActivity(intent);
    }

}
