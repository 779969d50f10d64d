/*
 * Specializes DataCallBackTask for a group-join approval: it builds the request in the
 * constructor, decodes the reply as GBK and reports the msg field on success. It disables the
 * given button while the request runs, re-enables it and dismisses the optional dialog when done,
 * and relabels it only on code 1 before the base class delivers the callback or toast.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 群主同意fromUser加入群groupid，成功后按钮显示"已同意"并回调
 */
public class AgreeUserInGroupTask extends DataCallBackTask {
	private Dialog dialog;
	private TextView btn;

	public AgreeUserInGroupTask(Activity act, String uid, String token, String fromUser, String groupid,
			Dialog dialog, TextView btn, DataCallBack<String> callBack) {
		super(act, "http://app.novel.example/group-agree?uid=" + uid + "&token=" + token + "&fromUser=" + fromUser
				+ "&groupid=" + groupid + CommonUtils.getPublicArgs(act), "gbk", "msg", callBack);
		this.dialog = dialog;
		this.btn = btn;
	}

	@Override
	protected void onPreExecute() {
		btn.setEnabled(false);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		btn.setEnabled(true);
		if (dialog != null) {
			dialog.dismiss();
		}
		if (result != null && "1".equals(result.optString("code"))) {
			btn.setText(R.string.group_already_agree);
		}
		// The base class then calls back with msg on code 1, or shows a toast otherwise.
		super.onPostExecute(result);
	}
}
