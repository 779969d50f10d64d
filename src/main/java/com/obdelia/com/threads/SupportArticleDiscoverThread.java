/*
 * Sends one support event for a post to the server on a worker thread and reports the outcome to a
 * Handler. The request carries the logged-in user's token and uid as sender, plus the target id,
 * postsId, host and type. Any returned code goes out as message 777. A code of "1" outside the
 * dongtai path also caches supportCount in shared preferences. A null response becomes 333 with a
 * network error text, or 777 with "404" on the dongtai path.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportArticleDiscoverThread extends Thread {
	private Context act;
	private Handler handler;
	private String id;
	private String postsId;
	private String userid;
	private String host;
	private String type;
	private int supportCount;
	private boolean isFromDongtai = false;

	public SupportArticleDiscoverThread(Activity act, Handler handler,
			String userid, String id, String host, String postsId,
			int supportCount, String type, boolean isFromDongtai) {
		this.act = act;
		this.handler = handler;
		this.id = id;
		this.userid = userid;
		this.type = type;
		this.postsId = postsId;
		this.host = host;
		this.supportCount = supportCount;
		this.isFromDongtai = isFromDongtai;

	}

	/**
	 * Same as the Activity overload; this code only needs a Context, for the application context,
	 * preferences and resources.
	 */
	public SupportArticleDiscoverThread(Context act, Handler handler,
			String userid, String id, String host, String postsId,
			int supportCount, String type, boolean isFromDongtai) {
		this.act = act;
		this.handler = handler;
		this.id = id;
		this.userid = userid;
		this.type = type;
		this.postsId = postsId;
		this.host = host;
		this.supportCount = supportCount;
		this.isFromDongtai = isFromDongtai;

	}


	public void run() {
		// Requires a logged-in user, since getCurrentUser is dereferenced for both token and uid.
		JSONObject object = HttpImpl.ParseJson(
				"http://app.novelsite.example/event-add?&appid=2&token="
						+ BookApp.getCurrentUser().getToken() + "&from="
						+ BookApp.getCurrentUser().getUid() + "&to=" + id
						+ "&postsId=" + postsId + "&host=" + host + "&type="
						+ type
						+ CommonUtils.getPublicArgs(act.getApplicationContext()), "gb2312");

		if (object != null) {
			try {

				String code = object.getString("code");
				if (!isFromDongtai) {
					if (code.equals("1")) {
						// The key is per target id, so each target keeps its own saved count.
						MySharedPreferences.getMySharedPreferences(act)
								.setValue("supportFloorCount_" + id,
										supportCount + "");
					}
				}
				Message msg = Message.obtain();
				msg.what = 777;
				msg.obj = code;
				handler.sendMessage(msg);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message mMsg = Message.obtain();
			if (!isFromDongtai) {
				mMsg.what = 333;
				mMsg.obj = act.getResources().getString(R.string.network_err);
			} else {
				mMsg.what = 777;
				mMsg.obj = "404";
			}
			handler.sendMessage(mMsg);
		}
		super.run();
	}
}
