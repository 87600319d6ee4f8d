/*
 * Decides how an available update is presented, and reacts when a background download completes.
 * showUpdate picks by mode: 1 shows a one-button notice, 2 shows a cancelable confirm dialog, and
 * 4 starts the download service with no prompt. Modes 2 and 4 are gated by per-version
 * preferences: a cancel sets one, and the service's attempt counter raises the other. For mode 4,
 * registerEvents must have been called so the service's DownloadFinishedEvent reaches
 * onEventMainThread, which offers installation using the context kept from the last showUpdate
 * call.
 */
package com.quavatro.cyvozo.business.main.update;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.update.entity.UpdateModel;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

import java.io.File;
import java.lang.ref.SoftReference;

public class UpdateDialog {

    /**
     * Held softly so this object does not keep the context alive; onEventMainThread and
     * launchInstaller give up silently once it has been cleared.
     */
    private SoftReference<Context> contextRef;

    public void showUpdate(final Context context, final UpdateModel model, String updateDesc, int upgradeMode) {

        // Stored before dispatch because the install prompt after a mode 4 download arrives later,
        // through an event that carries no context of its own.
        contextRef = new SoftReference<>(context);

        // Any mode other than 1, 2 or 4 shows nothing and starts nothing.
        switch (upgradeMode) {
            case 1:
                // Mode 1 skips shouldShowUpdate, so it appears even for a version the user
                // declined or was offered three times.
                showNoticeDialog(context, model, updateDesc);
                break;
            case 2:
                if (shouldShowUpdate(model)) {
                    showConfirmDialog(context, model, updateDesc);
                }
                break;
            case 4:
                if (shouldShowUpdate(model)) {
                    // Mode 4 downloads in the background; the user is only asked once
                    // UpdateService posts a DownloadFinishedEvent.
                    startUpdateService(context, model);
                }
                break;
            default:
                break;
        }
    }

    private void showNoticeDialog(final Context context, final UpdateModel model, String updateDesc) {
        // The single button starts the update service, so this path never records a decline.
        TipDialogs.showPersistentTitledTip(context, getTitleText(model, ResourceUtils.getString(R.string.update_hint)),
                updateDesc, getConfirmText(model, ResourceUtils.getString(R.string.update_confirm)),
                new InkeDialogOneButton.OnConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        startUpdateService(context, model);
                        dialog.dismiss();
                    }
                });
    }

    private void showConfirmDialog(final Context context, final UpdateModel model, String updateDesc) {
        TipDialogs.showAlertTipDefault(context, getTitleText(model, ResourceUtils.getString(R.string.update_hint)), updateDesc,
                getCancelText(model, ResourceUtils.getString(R.string.update_cancel)), getConfirmText(model, ResourceUtils.getString(R.string.update_confirm)),
                new InkeAlertDialog.OnBtnClickListener() {
                    @Override
                    public void onLeftClick(InkeAlertDialog dialog) {
                        // 用户点击取消
                        PreferenceManager.getInstance().putBoolean(model.upgrade.version, true);
                        // The commit persists the flag put just above; once it is set,
                        // shouldShowUpdate returns false for this version, so modes 2 and 4 stay
                        // quiet for it from then on.
                        PreferenceManager.getInstance().commit();
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(InkeAlertDialog dialog) {
                        // 立即更新
                        startUpdateService(context, model);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * A non-empty server-supplied title wins; otherwise the resource default is used. The cancel
     * and confirm helpers below follow the same rule with their own fields.
     */
    private String getTitleText(UpdateModel model, String defaultStr) {
        String title = defaultStr;
        if (model != null && model.upgrade != null && !TextUtils.isEmpty(model.upgrade.updatetitle)) {
            title = model.upgrade.updatetitle;
        }
        return title;
    }

    private String getCancelText(UpdateModel model, String defaultStr) {
        String title = defaultStr;
        if (model != null && model.upgrade != null && !TextUtils.isEmpty(model.upgrade.cancledesc)) {
            title = model.upgrade.cancledesc;
        }
        return title;
    }

    private String getConfirmText(UpdateModel model, String defaultStr) {
        String title = defaultStr;
        if (model != null && model.upgrade != null && !TextUtils.isEmpty(model.upgrade.confirmdesc)) {
            title = model.upgrade.confirmdesc;
        }
        return title;
    }

    /**
     * Passes the whole model as a Serializable extra under "UPDATE_INFO", the key that
     * UpdateService.onStartCommand reads.
     */
    private void startUpdateService(Context context, UpdateModel model) {
        Intent updateIntent = new Intent(context, UpdateService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("UPDATE_INFO", model);
        updateIntent.putExtras(bundle);
        context.startService(updateIntent);
    }

    /**
     * True only when the user has not declined this version and fewer than 3 attempts are stored
     * under "<version>_time". Example: a counter of 2 still shows the update; once
     * recordUpdateAttempt raises it to 3, the update is hidden.
     */
    private boolean shouldShowUpdate(UpdateModel model) {
        return model != null && !PreferenceManager.getInstance().getBoolean(model.upgrade.version, false)
                && PreferenceManager.getInstance().getInt(model.upgrade.version + "_time", 0) < 3;
    }

    public void registerEvents() {
        // Checked first so repeated calls register this object only once.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
    }

    public void unregisterEvents() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * 监听下载完成拉起安装器事件*
     */
    public void onEventMainThread(final DownloadFinishedEvent updateEvent) {
        // The onEventMainThread name makes greenrobot EventBus deliver this on the main thread,
        // which showing a dialog requires. Any missing piece, including a cleared context, drops
        // the event without a prompt.
        if (updateEvent == null
                || updateEvent.updateModel == null
                || updateEvent.updateModel.upgrade == null
                || updateEvent.downloadInfo == null
                || TextUtils.isEmpty(updateEvent.downloadInfo.getFilePath())
                || contextRef == null || contextRef.get() == null) {
            return;
        }

        TipDialogs.showAlertTipDefault(contextRef.get(), getTitleText(updateEvent.updateModel, ResourceUtils.getString(R.string.install_hint)),
                updateEvent.updateModel.upgrade.desc, getCancelText(updateEvent.updateModel, ResourceUtils.getString(R.string.later_install)),
                getConfirmText(updateEvent.updateModel, ResourceUtils.getString(R.string.start_install)),
                new InkeAlertDialog.OnBtnClickListener() {
                    @Override
                    public void onLeftClick(InkeAlertDialog dialog) {
                        // Declining installation marks the version the same way a cancel does, so
                        // later mode 2 and 4 checks skip it.
                        PreferenceManager.getInstance().putBoolean(updateEvent.updateModel.upgrade.version, true);
                        PreferenceManager.getInstance().commit();
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                        launchInstaller(updateEvent.downloadInfo.getFilePath());
                    }
                });
    }

    /**
     * Works like UpdateService.installApk, but uses the held context and touches no notification.
     * The chmod step opens the parent and grandparent directories (755) and the file (644); a
     * failure there is only logged, and the install is still attempted.
     */
    private void launchInstaller(String path) {
        try {
            File apkFile = new File(path);

            if (apkFile.getParentFile() != null) {
                // runChmod comes from the appupdate package's UpdateService, a different class
                // from the service in this package.
                com.quavatro.cyvozo.appupdate.UpdateService.runChmod("chmod 755 " + apkFile.getParentFile().getAbsolutePath());
                if (apkFile.getParentFile().getParentFile() != null) {
                    com.quavatro.cyvozo.appupdate.UpdateService.runChmod("chmod 755 " + apkFile.getParentFile().getParentFile().getAbsolutePath());
                }
            }
            String command = "chmod 644 " + path;
            com.quavatro.cyvozo.appupdate.UpdateService.runChmod(command);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            if (contextRef != null && contextRef.get() != null) {
                File apkFile = new File(path);

                Intent intent = new Intent(Intent.ACTION_VIEW);

                final Uri uri;
                // Android N and later expect a content URI with a temporary read grant for files
                // handed to another app; older versions take the plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match a FileProvider declared in the manifest, or
                    // getUriForFile throws and the catch below only logs it.
                    uri = FileProvider.getUriForFile(contextRef.get().getApplicationContext(), "com.quavatro.cyvozo.fileProvider", apkFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(apkFile);
                }

                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK lets startActivity work even when the held context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                contextRef.get().startActivity(intent);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
