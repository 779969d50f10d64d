package com.obdelia.com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.cn.activitys.GeneralActivity;
import com.obdelia.com.cn.activitys.LoginActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.view.PullScrollView;
import com.obdelia.com.widget.notifydialog.Effectstype;
import com.obdelia.com.widget.notifydialog.NiftyDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

	/**
	 * 接口公共参数
	 */
	public static String getPublicArgs(Context context) {
		return "&version=" + getAppVersionName(context) + "&channel=" + context.getString(R.string.channel)
				+ "&apptype=" + context.getString(R.string.apptype) + "&device=android";
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getAppName(Activity activity) {
		return Util.appName(activity);
	}

	public static String getAppStyle(Activity activity) {
		return activity.getString(R.string.apptype);
	}

	public static String getChannel(Activity activity) {
		return activity.getString(R.string.channel);
	}

	public static boolean isNetWorkAvailable(Activity activity) {
		return HttpComm.isNetworkAvalible(activity);
	}

	/**
	 * 秒转为日期文字
	 */
	public static String getTime(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/**
	 * 中文算两个字符，超过max或不足min时返回true
	 */
	public static boolean checkLimitCharacter(String str, int max, int min) {
		int len = charLength(str);
		return len > max || len < min;
	}

	/**
	 * 中文算两个字符，超过limit时截断并加省略号
	 */
	public static String getLimitSubstring(String str, int limit) {
		if (str == null) {
			return str;
		}
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += str.charAt(i) > 0x7f ? 2 : 1;
			if (len > limit) {
				return str.substring(0, i) + "...";
			}
		}
		return str;
	}

	private static int charLength(String str) {
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return len;
	}

	/**
	 * 特征图标 v=1官方 v=2作者
	 */
	public static void setCharacteristics(ImageView view, String v, int official, int author, int none) {
		view.setImageResource("1".equals(v) ? official : "2".equals(v) ? author : none);
	}

	/**
	 * 金额最多两位小数
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				if (text.contains(".") && text.length() - 1 - text.indexOf(".") > 2) {
					text = text.substring(0, text.indexOf(".") + 3);
				} else if (text.startsWith(".")) {
					text = "0" + text;
				} else {
					return;
				}
				editText.setText(text);
				editText.setSelection(text.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public static void cancelProgressDialog(ProgressDialog pd) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	public static void goToLogin(Activity activity, String tag) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("Tag", tag);
		activity.startActivity(intent);
	}

	/**
	 * 记录登录状态
	 */
	public static void saveLoginStatus(Context context, String uid, Constants.LoginType type) {
		MySharedPreferences sp = MySharedPreferences.getMySharedPreferences(context);
		sp.setValue("login_uid", uid);
		sp.setValue("login_type", type.name());
	}

	public static void goSignIn(Activity activity) {
		goUserPage(activity, "user-sign_in", "签到");
	}

	public static void goBaoyue(Activity activity) {
		goUserPage(activity, "user-baoyue", "包月");
	}

	private static void goUserPage(Activity activity, String action, String title) {
		User user = BookApp.getCurrentUser();
		Intent intent = new Intent(activity, GeneralActivity.class);
		intent.putExtra("url", "http://app.reader.example/" + action + "?uid=" + user.getUid() + "&token="
				+ user.getToken() + getPublicArgs(activity));
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	public static Dialog commentNotifyDialog(Activity activity, String title, String msg, String button1,
			String button2, Effectstype effect) {
		return NiftyDialogBuilder.getInstance(activity).withTitle(title).withMessage(msg).withButton1Text(button1)
				.withButton2Text(button2).withEffect(effect);
	}

	/**
	 * 三个按钮的选择对话框（拍照、相册、取消）
	 */
	public static Dialog modifyiconDialog(Activity activity, String title, String first, String second,
			String third, View.OnClickListener l1, View.OnClickListener l2, View.OnClickListener l3) {
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(title);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		String[] texts = { first, second, third };
		View.OnClickListener[] listeners = { l1, l2, l3 };
		for (int i = 0; i < 3; i++) {
			Button button = new Button(activity);
			button.setText(texts[i]);
			button.setOnClickListener(listeners[i]);
			layout.addView(button);
		}
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	// ---- 日间/夜间模式 ----

	private static boolean isNight(Context context) {
		return "1".equals(MySharedPreferences.getMySharedPreferences(context).getValue("night_mode", "0"));
	}

	private static int dayOrNight(Context context, int day, int night) {
		return isNight(context) ? night : day;
	}

	public static void setMainTopBackGrundLayout(Activity activity, RelativeLayout layout) {
		layout.setBackgroundColor(activity.getResources().getColor(R.color.topbar));
	}

	public static void setTopBackgroundByDayOrNight(Activity activity, RelativeLayout layout) {
		layout.setBackgroundColor(dayOrNight(activity, activity.getResources().getColor(R.color.topbar), 0xFF303030));
	}

	public static void setWhiteBackgroundByDayOrNight(Activity activity, View view) {
		view.setBackgroundColor(dayOrNight(activity, Color.WHITE, 0xFF1E1E1E));
	}

	public static void setUserCenterWhiteBackgroundByDayOrNight(Activity activity, PullScrollView view) {
		setWhiteBackgroundByDayOrNight(activity, view);
	}

	public static void setItemBackgroundByDayOrNight(Activity activity, RelativeLayout layout) {
		layout.setBackgroundColor(dayOrNight(activity, 0xFFF7F7F7, 0xFF2A2A2A));
	}

	public static void setFengexianBackgroundByDayOrNight(Activity activity, View line) {
		line.setBackgroundColor(dayOrNight(activity, 0xFFDDDDDD, 0xFF444444));
	}

	public static void setMoreSetFengexianBackgroundByDayOrNight(Activity activity, View line) {
		setFengexianBackgroundByDayOrNight(activity, line);
	}

	public static void setDiscoverTitleTextColorByDayOrNight(Activity activity, TextView textView) {
		textView.setTextColor(dayOrNight(activity, 0xFF333333, 0xFFBBBBBB));
	}
}
