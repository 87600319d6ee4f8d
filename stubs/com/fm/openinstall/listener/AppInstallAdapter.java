package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

/**
 * Stand-in for the OpenInstall SDK's install callback: told the data the install link carried.
 */
public abstract class AppInstallAdapter {
    public abstract void onInstall(AppData appData);
}
