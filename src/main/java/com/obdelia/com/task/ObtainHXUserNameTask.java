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
 * 取用户hxid的环信账号，成功时回调账号
 */
public class ObtainHXUserNameTask extends AsyncTask<Void, Void, JSONObject> {
	private Activity act;
	private String hxid, token;
	private DataCallBack<String> callBack;

	public ObtainHXUserNameTask(Activity act, String hxid, String token, DataCallBack<String> callBack) {
		this.act = act;
		this.hxid = hxid;
		this.token = token;
		this.callBack = callBack;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return HttpImpl.ParseJson("http://app.novel.example/hx-username?uid=" + BookApp.getUser_2().getUid()
				+ "&token=" + token + "&touserid=" + hxid + CommonUtils.getPublicArgs(act), "gbk");
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			ViewUtils.toastOnUI(act, act.getString(R.string.network_err), Toast.LENGTH_SHORT);
		} else if ("1".equals(result.optString("code"))) {
			callBack.callBack(result.optString("hxname"));
		} else {
			ViewUtils.toastOnUI(act, result.optString("msg"), Toast.LENGTH_SHORT);
		}
	}
}
