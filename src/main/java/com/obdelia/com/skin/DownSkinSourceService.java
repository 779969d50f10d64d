/*
 * Downloads the file named by the intent's "url" extra into SKIN_DIR on external storage and shows
 * its progress in a notification. onHandleIntent runs on the IntentService worker thread. It reads
 * the url, notification ID and tag, posts a progress notification, and, when a network is present,
 * downloads through downloadUpdateFile, which streams the body and refreshes the progress bar. The
 * outcome goes to updateHandler, which cancels the notification and, on failure, deletes the
 * partial file. The file and notification fields are shared by the worker thread and the handler.
 */
package com.obdelia.com.skin;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownSkinSourceService extends IntentService {

	public static final String TAG = "DownSkinSourceService";

	/**
	 * Path relative to the external storage root.
	 */
	public static final String SKIN_DIR = "2cloo/skin";

	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	private File skinDir = null;
	
	private File skinFile = null;
	
	private String url = null;
	
	private NotificationManager updateNotificationManager = null;
	
	private Notification updateNotification = null;
	
	private PendingIntent updatePendingIntent;

	private int mNotifactionID;
	private String mTag;
	private String mApkName;
	
	/**
	 * Built when the service is constructed, so messages run on that thread's looper. Both cases
	 * cancel the notification posted under mTag and mNotifactionID.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				updateNotificationManager.cancel(mTag, mNotifactionID);
				break;
				
			case DOWNLOAD_FAIL:
				updateNotificationManager.cancel(mTag, mNotifactionID);
				if (skinFile == null) {// 存储卡未挂载，没有文件
					break;
				}
				// Rebuilt from skinDir and mApkName, the same path as skinFile.
				File tmpFile = new File(skinDir,mApkName);
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
				break;
			}
		}
	};

	public DownSkinSourceService() {
		super("DownSkinSourceService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		url = intent.getStringExtra("url");
		// Defaults to 0 when the extra is absent.
		mNotifactionID = intent.getIntExtra("ID", 0);
		mTag = intent.getStringExtra("tag");
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification(R.drawable.icon, "皮肤下载", System.currentTimeMillis());
		updatePendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, RemoteViews.class), 0);
		updateNotification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.progress);
		updateNotification.contentView.setProgressBar(R.id.progressBar1, 100, 0, false);
		updateNotification.contentView.setTextViewText(R.id.textView1, "进度0%");
		updateNotification.contentIntent = updatePendingIntent;
		updateNotificationManager.notify(mTag, mNotifactionID, updateNotification);
		
		NetType checkNet = NetUtils.checkNet(getApplicationContext());
		if (!NetType.TYPE_NONE.equals(checkNet)) {
			// what starts at 0, which is DOWNLOAD_COMPLETE, so the success path sends it
			// unchanged.
			Message message = updateHandler.obtainMessage();
			LogUtils.info("启动下载   :"+url);
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				skinDir = new File(Environment.getExternalStorageDirectory(),
						SKIN_DIR);
				// The file name is the last segment after '/', e.g. ".../skins/blue.zip" gives
				// "blue.zip".
				String path[] = url.split("/");
				mApkName = path[path.length-1];
				skinFile = new File(skinDir, mApkName);
			}
			// When storage is not mounted, skinDir and skinFile keep their earlier values; if they
			// are still null, the dereference throws and the catch sends DOWNLOAD_FAIL.
			try {
				if (!skinDir.exists()) {
					skinDir.mkdirs();
				}
				if (skinFile.exists()) {
					skinFile.delete();
				} else {
					skinFile.createNewFile();
				}
				// A result of zero bytes sends no message.
				if (downloadUpdateFile(url, skinFile) > 0) {
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				LogUtils.error(ex.getMessage(), ex);
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the number of bytes written. It throws on a 404 or any I/O error, and the finally
	 * block always disconnects and closes both streams.
	 */
	public long downloadUpdateFile(String urlStr, File skinFile1) throws Exception {
		long totalSize = 0;
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		long updateTotalSize = 0;
		int per = 0;
		try {

			urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
			urlConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			urlConnection.setConnectTimeout(20 * 1000);
			urlConnection.setReadTimeout(120 * 1000);
			// Used as the denominator of the percentage below.
			updateTotalSize = urlConnection.getContentLength();
			if (urlConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			inputStream = urlConnection.getInputStream();
			// false truncates any existing content.
			fos = new FileOutputStream(skinFile1, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// The first chunk always refreshes, since per is 0. After that, per rises by 10 on
				// each refresh, and a refresh needs the percentage to exceed per plus 10. Example:
				// 40 of 1000 bytes shows 4% and sets per to 10; the next refresh waits for more
				// than 20%.
				if ((per ==0)||(int) (totalSize*100/updateTotalSize)-10 > per) {
					per += 10;
					updateNotification.contentView.setProgressBar(R.id.progressBar1, 100, (int) (totalSize*100/updateTotalSize), false);    
					updateNotification.contentView.setTextViewText(R.id.textView1,"进度"+(int) (totalSize*100/updateTotalSize)+"%");   
					updateNotification.contentIntent = updatePendingIntent;
					updateNotificationManager.notify(mTag,mNotifactionID,updateNotification);
				}				
				
			}


		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
