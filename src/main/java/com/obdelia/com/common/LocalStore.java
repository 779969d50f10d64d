/*
 * Wraps one private SharedPreferences file named "LocalStore" with typed getters and setters, one
 * key per setting. Every write goes through a helper that commits synchronously. The string setter
 * removes the key when given null. Objects such as the current user and the guide are stored as
 * JSON strings and parsed back with JsonUtils, so a missing key reads back as null rather than as
 * an empty object.
 */
package com.obdelia.com.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdelia.base.util.JsonUtils;
import com.obdelia.com.beans.User;
import com.obdelia.com.task.GuideLanguageTask;

/**
 * 本地保存的设置，每项设置一个键
 */
public class LocalStore {

	/**
	 * Fetched again on each call; the platform hands back the same instance for the same file
	 * name, so all helpers see one store.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("LocalStore", Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key, String def) {
		return sp(context).getString(key, def);
	}

	/** null 删除该项 */
	private static void setString(Context context, String key, String value) {
		// Removing the key instead of storing null lets getters fall back to their defaults; for
		// example, getCurLoginUser returns null after setCurLoginUser(null).
		if (value == null) {
			// commit() writes to disk synchronously on the calling thread before returning.
			sp(context).edit().remove(key).commit();
		} else {
			sp(context).edit().putString(key, value).commit();
		}
	}

	private static int getInt(Context context, String key) {
		// Every int setting reads 0 when it has never been written.
		return sp(context).getInt(key, 0);
	}

	private static void setInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	private static void setBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	// 当前登录用户
	public static User getCurLoginUser(Context context) {
		// The null default separates a user that was never saved, or was cleared, from a saved
		// one.
		String json = getString(context, "CurLoginUser", null);
		return json == null ? null : JsonUtils.fromJson(json, User.class);
	}

	public static void setCurLoginUser(Context context, User user) {
		// The whole User object is serialized into one JSON string under a single key.
		setString(context, "CurLoginUser", user == null ? null : JsonUtils.toJson(user));
	}

	// 导读
	public static GuideLanguageTask.GuideLanguage getGuide(Context context) {
		String json = getString(context, "Guide", null);
		return json == null ? null : JsonUtils.fromJson(json, GuideLanguageTask.GuideLanguage.class);
	}

	public static void setGuide(Context context, GuideLanguageTask.GuideLanguage guide) {
		setString(context, "Guide", guide == null ? null : JsonUtils.toJson(guide));
	}

	// 激活：服务器返回的激活码，有激活码即已激活
	public static boolean getActivate(Context context) {
		// Active when the stored code is non-empty; with no code saved the default "" reads as not
		// activated, and setActivateCode(null) removes the key, which makes this false again.
		return getActivateCode(context).length() > 0;
	}

	public static String getActivateCode(Context context) {
		return getString(context, "ActivateCode", "");
	}

	public static void setActivateCode(Context context, String code) {
		setString(context, "ActivateCode", code);
	}

	// 推送开关，默认打开
	public static boolean getIsSetPush(Context context) {
		// Read directly because its default is true, which the int and string helpers cannot
		// supply.
		return sp(context).getBoolean("Push", true);
	}

	public static void setPush(Context context, boolean push) {
		setBoolean(context, "Push", push);
	}

	public static int getFirstInstall(Context context) {
		return getInt(context, "FirstInstall");
	}

	public static void setFirstInstall(Context context, int value) {
		setInt(context, "FirstInstall", value);
	}

	/**
	 * Writes its own key "FristInstall2", separate from "FirstInstall", so getFirstInstall does
	 * not see this value.
	 */
	public static void setFristInstall2(Context context, int value) {
		setInt(context, "FristInstall2", value);
	}

	public static String getfirstload(Context context) {
		// Defaults to the string "0" when never set.
		return getString(context, "firstload", "0");
	}

	public static void setfirstload(Context context, String value) {
		setString(context, "firstload", value);
	}

	/** 上次自动登录的日期 yyyyMMdd，从未登录过为 "0" */
	public static String getStime(Context context) {
		return getString(context, "Stime", "0");
	}

	public static void setStime(Context context, String value) {
		setString(context, "Stime", value);
	}

	public static String getSpalshImage(Context context) {
		// Returns "" when no splash image name has been saved.
		return getString(context, "SpalshImage", "");
	}

	public static void setSpalshImage(Context context, String name) {
		setString(context, "SpalshImage", name);
	}

	public static int getLoginType(Context context) {
		return getInt(context, "LoginType");
	}

	public static void setLoginType(Context context, int type) {
		setInt(context, "LoginType", type);
	}

	public static int getUserSex(Context context) {
		return getInt(context, "UserSex");
	}

	public static boolean getFirstLogin(Context context) {
		// Defaults to true when the "FirstLogin" key has never been written.
		return sp(context).getBoolean("FirstLogin", true);
	}

	// 积分墙上次的积分
	public static int getYoumiPoints(Context context) {
		// Each points getter reads its own key and returns 0 when that key is absent.
		return getInt(context, "YoumiPoints");
	}

	public static int getWanpuPoints(Context context) {
		return getInt(context, "WanpuPoints");
	}

	public static int getDianlePoints(Context context) {
		return getInt(context, "DianlePoints");
	}

	public static int getDuomengSdkPoints(Context context) {
		return getInt(context, "DuomengSdkPoints");
	}

	public static void setIsFullStart(Context context, boolean value) {
		setBoolean(context, "IsFullStart", value);
	}

	public static void setLastRead(Context context, int value) {
		setInt(context, "LastRead", value);
	}

	public static void setNewUserWithPresentYDB(Context context, int value) {
		setInt(context, "NewUserWithPresentYDB", value);
	}

	public static void setRechargeChannleDatas(Context context, String datas) {
		// Stores the string exactly as given; null removes the key.
		setString(context, "RechargeChannleDatas", datas);
	}

	public static void setUpdate(Context context, int value) {
		setInt(context, "Update", value);
	}

	public static void setUptime(Context context, String value) {
		setString(context, "Uptime", value);
	}

	public static void setisReplySuccess(Context context, boolean value) {
		setBoolean(context, "isReplySuccess", value);
	}

	public static void setisfromPublish(Context context, boolean value) {
		setBoolean(context, "isfromPublish", value);
	}
}
