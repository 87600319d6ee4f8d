package com.fm.openinstall;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

/**
 * Stand-in for the OpenInstall install-attribution SDK (no registry serves it). No install link
 * led to this install here, so the install data comes back empty.
 */
public final class OpenInstall {

    private OpenInstall() {
    }

    public static void getInstall(AppInstallAdapter adapter) {
        if (adapter != null) {
            adapter.onInstall(new AppData("", ""));
        }
    }
}
