package com.obdelia.com.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 打赏作者，成功时回调余额
 */
public class SupportAuthorLastTask extends AsyncTask<Void, Void, JSONObject> {
	private Activity act;
	private String url;
	private DataCallBack<String> callBack;

	public SupportAuthorLastTask(Activity act, String articleid, String money, DataCallBack<String> callBack) {
		this.act = act;
		this.callBack = callBack;
		url = "https://app.bookreader.example/user-reward_author?userid=" + BookApp.getUser_2().getUid() + "&token="
				+ BookApp.getUser_2().getToken() + "&articleid=" + articleid + "&money=" + money
				+ CommonUtils.getPublicArgs(act);
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return HttpImpl.ParseJson(url, "UTF-8");
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			ViewUtils.toastOnUI(act, act.getString(R.string.network_err), Toast.LENGTH_SHORT);
		} else if ("1".equals(result.optString("code"))) {
			callBack.callBack(result.optString("remain"));
		} else {
			ViewUtils.toastOnUI(act, result.optString("msg"), Toast.LENGTH_SHORT);
		}
	}
}
