/*
 * Checks once for a newer app version on a background thread. It fetches the server version,
 * compares versioncode with the installed version code and, if the server's is higher, posts
 * notification 1002 whose tap opens the returned download URL in a VIEW intent. The service then
 * stops itself whether or not an update was found.
 */
package com.obdelia.com.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.obdelia.com.R;
import com.obdelia.com.common.Util;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 检查新版本：服务端版本比已安装的新时，通知栏提示并打开其下载地址；然后停止
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The request runs on its own thread because onStartCommand is called on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = HttpImpl.ParseJson("http://app.example/ver-app_version?type=3" + CommonUtils.getPublicArgs(UpdateService.this), "utf-8");
				// A missing versioncode reads as 0 through optInt, so a reply without it is not
				// treated as newer.
				if (json != null && json.optInt("versioncode") > CommonUtils.getAppVersionCode(UpdateService.this)) {
					PendingIntent pi = PendingIntent.getActivity(UpdateService.this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("url"))), 0);
					Notification n = new Notification.Builder(UpdateService.this).setSmallIcon(R.drawable.icon).setAutoCancel(true)
							.setContentTitle(Util.appName(UpdateService.this) + ":有新版本")
							.setContentText("点击下载").setContentIntent(pi).getNotification();
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1002, n);
				}
				// stopSelf is reached both when an update is found and when it is not, including a
				// failed request.
				stopSelf();
			}
		}).start();
		// NOT_STICKY: if the process is killed, the check is not restarted.
		return START_NOT_STICKY;
	}
}
