/*
 * Holds app-wide mutable static flags, directory paths under an obdelia folder on external
 * storage, and the LoginType enum.
 */
package com.obdelia.com.common;

import android.os.Environment;

public class Constants {

	/** 批发书籍检测标识 */
	public static boolean isCheckBFBook;
	/** 版本检查标识 */
	public static boolean isCheckUpInfo;
	/** 打赏后已消费 */
	public static boolean isConsumed;
	/** 资料已修改 */
	public static boolean isModifyInfo;

	/** SD卡上的发现图片目录 */
	public static String OBDELIA_PHOTO_DISCOVER = Environment.getExternalStorageDirectory() + "/obdelia/discover";
	/** SD卡上的用户头像缓存目录 */
	public static String OBDELIA_USER_ICON_IMGCACHE = Environment.getExternalStorageDirectory() + "/obdelia/usericon";

	/** 登录方式 */
	public enum LoginType {
		/**
		 * LoginActivity passes def to CommonUtils.saveLoginStatus after a username and password
		 * login.
		 */
		def, qq
	}
}
