package com.obdelia.com.task;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 群主同意fromUser加入群groupid，成功后按钮显示"已同意"并回调
 */
public class AgreeUserInGroupTask extends AsyncTask<Void, Void, JSONObject> {
	private Activity act;
	private String uid, token, fromUser, groupid;
	private Dialog dialog;
	private TextView btn;
	private DataCallBack<String> callBack;

	public AgreeUserInGroupTask(Activity act, String uid, String token, String fromUser, String groupid,
			Dialog dialog, TextView btn, DataCallBack<String> callBack) {
		this.act = act;
		this.uid = uid;
		this.token = token;
		this.fromUser = fromUser;
		this.groupid = groupid;
		this.dialog = dialog;
		this.btn = btn;
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		btn.setEnabled(false);
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return HttpImpl.ParseJson("http://app.novel.example/group-agree?uid=" + uid + "&token=" + token
				+ "&fromUser=" + fromUser + "&groupid=" + groupid + CommonUtils.getPublicArgs(act), "gbk");
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		btn.setEnabled(true);
		if (dialog != null) {
			dialog.dismiss();
		}
		if (result == null) {
			ViewUtils.toastOnUI(act, act.getString(R.string.network_err), Toast.LENGTH_SHORT);
		} else if ("1".equals(result.optString("code"))) {
			btn.setText(R.string.group_already_agree);
			callBack.callBack(result.optString("msg"));
		} else {
			ViewUtils.toastOnUI(act, result.optString("msg"), Toast.LENGTH_SHORT);
		}
	}
}
