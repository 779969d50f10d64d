/*
 * Downloads one plug-in APK on a worker thread to a fixed path on external storage, then launches
 * the system installer for it. An optional notification is shown before the download and cancelled
 * in finally, whether the download succeeds or throws IOException. The static isRunning flag is
 * set on entry and cleared in finally, so callers can check it before starting another download.
 */
package com.obdelia.com.http;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.obdelia.com.R;
import com.obdelia.com.common.Util;

import java.io.File;
import java.io.IOException;

/**
 * 下载点券墙插件到 2cloo/plug，完成后提示安装（"url"地址，"show"为1时显示通知，"ID"通知号）
 */
public class DownloadOffwallPlugService extends IntentService {
	public static boolean isRunning = false;

	public DownloadOffwallPlugService() {
		super("DownloadOffwallPlugService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		isRunning = true;
		Bundle b = intent.getExtras();
		int id = b.getInt("ID");
		// show must be passed as the int 1, not as a boolean extra; a missing key reads as 0 and
		// shows nothing.
		boolean show = b.getInt("show") == 1;
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (show) {
			nm.notify(id, new Notification.Builder(this).setSmallIcon(R.drawable.icon)
					.setContentTitle("插件下载中...").build());
		}
		File apk = new File(Environment.getExternalStorageDirectory(), "2cloo/plug/2cloo_adwall.apk");
		try {
			Util.download(b.getString("url"), apk);
			Intent install = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required because the installer activity is started from a service
			// context rather than an activity.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			startActivity(install);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (show) {
				nm.cancel(id);
			}
			isRunning = false;
		}
	}
}
