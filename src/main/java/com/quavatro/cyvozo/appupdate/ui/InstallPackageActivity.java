/*
 * Installs a downloaded APK, first securing the permission to install unknown apps on Android 8.0
 * and later. onCreate either installs at once or requests the permission. A refusal opens the
 * system settings page, and the result from that page decides between installing and giving up.
 * Outcomes are posted as DownloadProgressEvent actions: 5 after the installer is launched, and 4
 * when the permission is refused or launching fails. A non-zero notification id also posts a
 * notification whose tap opens MainActivity.
 */
package com.quavatro.cyvozo.appupdate.ui;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.appupdate.event.DownloadProgressEvent;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.push.handler.PushNotificationHelper;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;

import java.io.File;

import de.greenrobot.event.EventBus;

public class InstallPackageActivity extends CyvoZoBaseActivity {

	/**
	 * APK path read from the launching intent and reused by every install attempt, including the
	 * ones made after permission callbacks.
	 */
	private String apkPath;

	/**
	 * Zero is the default when the extra is missing, and it means no notification is posted.
	 */
	private int notificationId;

	/**
	 * These extra keys must match the ones read in onCreate.
	 */
	public static void start(final Context context, final String apkPath, final int notificationId) {
		Intent intent = new Intent(context, InstallPackageActivity.class);
		intent.putExtra("NOTIFICATION_ID", notificationId);
		intent.putExtra("KEY_APK_PATH", apkPath);
		ActivityLauncher.startActivity(context, intent);
	}

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layout_install_package);
		apkPath = getIntent().getStringExtra("KEY_APK_PATH");
		notificationId = getIntent().getIntExtra("NOTIFICATION_ID", 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上
			boolean canRequest = getPackageManager().canRequestPackageInstalls();
			if (canRequest) {
				installApk(InstallPackageActivity.this, apkPath);
			} else {
				// Request code 1000 is the one onRequestPermissionsResult matches on.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
						1000);
			}
		} else {
			installApk(InstallPackageActivity.this, apkPath);
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
										   @android.support.annotation.NonNull final String[] permissions,
										   @android.support.annotation.NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1000:
				// An empty grantResults, as for an interrupted request, is treated like a refusal
				// and leads to the settings page.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					installApk(InstallPackageActivity.this, apkPath);
				} else {
					//注意了，"package:" 后面跟的是你要打开的app的包名，可以根据需要打开某个app的安装未知来源的管理页面，传递该app包名过来即可
					Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
							Uri.parse("package:" + getPackageName()));
					// Request code 66 is handled in onActivityResult.
					startActivityForResult(intent, 66);
				}
				break;
		}
	}

	/**
	 * 处理"允许安装未知应用"设置页的返回结果
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 66: {
				// The permission is queried again instead of relying on resultCode alone, so
				// leaving the settings page after enabling the toggle still installs.
				if (resultCode == RESULT_OK || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
						&& getPackageManager().canRequestPackageInstalls())) {
					IKLog.info("InstallPackageActivity_授权成功");
					installApk(InstallPackageActivity.this, apkPath);
				} else {
					// Action 4 makes the update dialog hide its progress view and offer the update
					// button again, and the activity then closes.
					EventBus.getDefault().post(new DownloadProgressEvent(4, 0));
					ToastUtil.show("请授予安装权限再进行安装");
					finish();
				}
			}
			break;
			default:
				break;
		}
	}


	/*
	 * 自动安装
	 */
	private void installApk(final Context context, final String fileName) {
		try {
			IKLog.info("InstallPackageActivity_autoInstallApk");
			Uri uri;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// From Android 7.0 a file Uri can't be handed to another app, so a FileProvider
			// content Uri is used with a read grant. Its authority, package name plus
			// ".fileProvider", must match the provider the app declares.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				//私有目录读取content:
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(fileName));
			} else {
				//sd卡读取
				uri = Uri.fromFile(new File(fileName));
			}
			// addFlags keeps the read-permission flag set above, which a second setFlags call
			// would wipe out.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");

			// The notification is posted before the installer starts, and event 5 follows only
			// after the launch call returns.
			showInstallNotification();
			ActivityLauncher.startActivity(context, intent);
			EventBus.getDefault().post(new DownloadProgressEvent(5, 0));
			finish();
		} catch (Exception e) {
			// Any failure in building the Uri or launching the installer reports action 4.
			EventBus.getDefault().post(new DownloadProgressEvent(4, 0));
			e.printStackTrace();
		}
	}

	private void showInstallNotification() {
		if (notificationId == 0) {
			return;
		}
		NotificationManager notifyManager = AppContexts.getNotificationManager();
		Notification.Builder mBuilder = new Notification.Builder(InstallPackageActivity.this);
		Intent mIntent = new Intent(InstallPackageActivity.this, MainActivity.class);
		if (notifyManager != null) {
			// Uses request code 0 and no flags, so a tap simply opens MainActivity.
			PendingIntent mContentIntent = PendingIntent.getActivity(InstallPackageActivity.this, 0, mIntent, 0);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentTitle(getResources().getString(R.string.app_name));
			mBuilder.setContentText(getResources().getString(R.string.download_apk_finish));
			mBuilder.setContentIntent(mContentIntent);
			// Android 8.0 and later require a channel, so the same id string is used both to
			// create the channel and to attach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				PushNotificationHelper.createNotificationChannel(getApplicationContext(), "YinPaoNotify");
				mBuilder.setChannelId("YinPaoNotify");
			}
			// Posting under an id already in use replaces that notification.
			notifyManager.notify(notificationId, mBuilder.build());
		}
	}

}
