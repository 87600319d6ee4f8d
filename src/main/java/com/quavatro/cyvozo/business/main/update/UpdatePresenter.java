/*
 * Connects the update check to the dialog: checkForUpdate runs UpdateManager.checkUpdate, and each
 * update it reports is passed unchanged to the UpdateDialog given at construction.
 */
package com.quavatro.cyvozo.business.main.update;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.android.DeviceUtils;
import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;
import com.quavatro.cyvozo.mechanism.config.AppConfig2;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

public class UpdatePresenter {

    private final UpdateManager updateManager = new UpdateManager();

    private final UpdateDialog updateView;

    private final UpdateManager.UpdateListener updateListener = new UpdateManager.UpdateListener() {
        @Override
        public void onUpdateAvailable(Context context, UpdateModel model, String updateDesc, int upgradeMode) {
            updateView.showUpdate(context, model, updateDesc, upgradeMode);
        }
    };

    public UpdatePresenter(UpdateDialog updateView) {
        this.updateView = updateView;
    }

    /**
     * Sends no request when offline, or when the preference keyed by the installed app's version
     * name is true.
     */
    public void checkForUpdate(Context context) {
        //检查网络
        if (Network.isNetworkAvailable(AppConfig2.appContext)
                && !PreferenceManager.getInstance().getBoolean(DeviceUtils.getVersionName(context), false)) {
            updateManager.checkUpdate(context, updateListener);
        }
    }
}
