package com.quavatro.cyvozo.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quavatro.cyvozo.appupdate.event.UpdateEvent;
import com.quavatro.cyvozo.appupdate.ui.InstallPackageActivity;
import com.quavatro.cyvozo.appupdate.ui.VersionUpdateProtocolDialog;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;
import com.quavatro.cyvozo.common.widget.floatingview.ActivityTracker;
import com.quavatro.cyvozo.network.download.DownloadClient;
import com.quavatro.cyvozo.network.download.DownloadInfo;

/**
 * Shows the update prompt for a release and starts what the user picks: the download by
 * UpdateService, or the install of a package that was downloaded ahead.
 */
public class AppUpdateManager {

    private static final AppUpdateManager INSTANCE = new AppUpdateManager();

    private UpdateModel updateModel;

    public static AppUpdateManager getInstance() {
        return INSTANCE;
    }

    private AppUpdateManager() {
    }

    /**
     * A release can be offered when the answer names one with a package to download.
     */
    public boolean canUpdate(UpdateModel update) {
        return update != null && update.upgrade != null && !StringUtils.isEmpty(update.upgrade.url);
    }

    public UpdateModel getUpdateModel() {
        return updateModel;
    }

    public void setUpdateModel(UpdateModel updateModel) {
        this.updateModel = updateModel;
    }

    /**
     * Downloads the package quietly; UpdateService posts an UpdateEvent once it is there and its
     * md5 matches.
     */
    public void preDownload(Context context, UpdateModel update) {
        startDownload(context, update);
    }

    public void startDownload(Context context, UpdateModel update) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("UPDATE_INFO", update);
        intent.putExtra("DOWNLOAD_URL", update.upgrade.url);
        context.startService(intent);
    }

    /**
     * Shows the prompt in dialogMode on the activity, once per activity; confirming downloads the
     * package, except on the "newest version" notice, which only closes.
     */
    public void showUpdateDialog(final Activity activity, final UpdateModel update, final String dialogMode) {
        if (activity == null || activity.isFinishing() || UpdateStateHelper.getInstance().isShownOn(activity)) {
            return;
        }
        UpdateStateHelper.getInstance().markShown(activity);
        VersionUpdateProtocolDialog dialog = new VersionUpdateProtocolDialog(activity, dialogMode, 0);
        dialog.updateContent(update.upgrade.desc, packageSizeMb(update.upgrade.url));
        dialog.setOnDialogListener(new VersionUpdateProtocolDialog.DialogListener() {
            @Override
            public void onConfirm() {
                if (!"check_newest_update".equals(dialogMode)) {
                    startDownload(activity, update);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismissed(DialogInterface dialogInterface) {
                ActivityTracker.getInstance().setDialogShowing(false);
            }
        });
        dialog.show();
    }

    /**
     * A downloaded package that must be installed: the prompt has no way out but the install.
     */
    public void showForceUpdate(Context context, UpdateEvent event, boolean fromStartUp) {
        showInstallDialog(context, event, "notify_force_update");
    }

    public void showNormalUpdate(Context context, UpdateEvent event, boolean fromStartUp) {
        showInstallDialog(context, event, "notify_update");
    }

    private void showInstallDialog(Context context, final UpdateEvent event, String dialogMode) {
        final Activity activity = context instanceof Activity ? (Activity) context : ActivityTracker.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        VersionUpdateProtocolDialog dialog = new VersionUpdateProtocolDialog(activity, dialogMode, 0);
        dialog.updateContent(event.updateModel.upgrade.desc, toMb(event.rspDownloadInfo.getTotalLength()));
        dialog.setOnDialogListener(new VersionUpdateProtocolDialog.DialogListener() {
            @Override
            public void onConfirm() {
                InstallPackageActivity.start(activity, event.rspDownloadInfo.getTargetPath(), 0);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismissed(DialogInterface dialogInterface) {
            }
        });
        dialog.show();
    }

    /**
     * The size in whole megabytes when the package has been fetched before, else 0.
     */
    private static int packageSizeMb(String url) {
        DownloadInfo info = DownloadClient.getDownloadInfo(url);
        return info == null ? 0 : toMb(info.getTotalLength());
    }

    private static int toMb(long bytes) {
        return (int) (bytes / (1024 * 1024));
    }
}
