/*
 * Small UI helpers for loading spinners, one-button alerts and toasts.
 */
package com.obdelia.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

public class ViewUtils {

	public static ProgressDialog progressLoading(Activity activity) {
		return progressLoading(activity, "加载中...");
	}

	/**
	 * Shows the dialog at once and returns it so the caller can dismiss it; because it is
	 * cancelable, the user can close it with Back before the work finishes.
	 */
	public static ProgressDialog progressLoading(Activity activity, String msg) {
		ProgressDialog pd = new ProgressDialog(activity);
		pd.setMessage(msg);
		pd.setCancelable(true);
		pd.show();
		return pd;
	}

	/**
	 * 提示对话框，listener为空时只关闭
	 */
	public static void showDialog(Activity activity, String msg, String title, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("确定", listener).show();
	}

	/**
	 * Posts to the UI thread so that worker threads can call it; the parameters are final so the
	 * inner Runnable can capture them.
	 */
	public static void toastOnUI(final Activity activity, final String msg, final int duration) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, duration).show();
			}
		});
	}
}
