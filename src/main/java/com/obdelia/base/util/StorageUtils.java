/*
 * True only when the state is exactly MEDIA_MOUNTED, so a read-only mount counts as unavailable.
 */
package com.obdelia.base.util;

import android.os.Environment;

public class StorageUtils {

	/** SD卡是否可用 */
	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
