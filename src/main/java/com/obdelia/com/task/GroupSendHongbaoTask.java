package com.obdelia.com.task;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 发群红包，成功时回调红包id
 */
public class GroupSendHongbaoTask extends AsyncTask<Void, Void, JSONObject> {
	private Activity act;
	private String url;
	private DataCallBack<String> callBack;

	public GroupSendHongbaoTask(Activity act, String uid, String token, String groupid, String money, String type,
			String count, String sort, String content, String answer, DataCallBack<String> callBack) {
		this.act = act;
		this.callBack = callBack;
		url = "https://app.hongbao.example/easemob-bronus_send?userid=" + uid + "&token=" + token + "&groupid="
				+ groupid + "&money=" + money + "&type=" + type + "&count=" + count + "&sort=" + sort + "&content="
				+ Uri.encode(content) + "&answer=" + (answer == null ? "" : Uri.encode(answer))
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
			callBack.callBack(result.optString("bonusid"));
		} else {
			ViewUtils.toastOnUI(act, result.optString("msg"), Toast.LENGTH_SHORT);
		}
	}
}
