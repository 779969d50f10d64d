/*
 * Exposes one static, process-wide flag that starts as false and that any class can set.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;

/**
 * 编辑资料（头像上传成功标识）
 */
public class EditProfileActivity extends Activity {
	public static boolean uploadIconSuccessed = false;
}
