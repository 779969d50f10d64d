/*
 * Base for one-shot GET requests whose reply carries a code. doInBackground fetches and parses on
 * a worker thread, and onPostExecute on the main thread dispatches the outcome. Subclasses pass
 * only a URL, a charset and the reply key to deliver. Code 1 calls back with that key's value as a
 * string, any other code toasts the server's msg, and a null result toasts the network error.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.singlebook.DataCallBack;

import org.json.JSONObject;

/**
 * 请求url，code为1时回调应答中resultKey的值，否则提示服务器的信息或网络错误
 */
public class DataCallBackTask extends AsyncTask<Void, Void, JSONObject> {
	protected Activity act;
	private String url, charset, resultKey;
	private DataCallBack<String> callBack;

	/**
	 * Package-private, so only classes in this package, such as the subclasses here, construct it.
	 */
	DataCallBackTask(Activity act, String url, String charset, String resultKey, DataCallBack<String> callBack) {
		this.act = act;
		this.url = url;
		this.charset = charset;
		this.resultKey = resultKey;
		this.callBack = callBack;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return HttpImpl.ParseJson(url, charset);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (result == null) {
			ViewUtils.toastOnUI(act, act.getString(R.string.network_err), Toast.LENGTH_SHORT);
		} else if ("1".equals(result.optString("code"))) {
			// A missing resultKey still calls back, with an empty string from optString.
			callBack.callBack(result.optString(resultKey));
		} else {
			ViewUtils.toastOnUI(act, result.optString("msg"), Toast.LENGTH_SHORT);
		}
	}
}
