/*
 * Relays its start to UpdateBookService and stops itself at once; it does no work of its own and
 * is not restarted if killed.
 */
package com.obdelia.com.jpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动书籍更新检查（UpdateBookService）
 */
public class RebootService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService(new Intent(this, UpdateBookService.class));
		stopSelf();
		return START_NOT_STICKY;
	}
}
