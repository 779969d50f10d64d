/*
 * Posts a reply on a background thread, with an optional image file and its width and height, and
 * passes the server's result to a Handler.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.beans.NotifyBean;
import com.obdelia.com.http.HttpImpl;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ReplyDiscoverThread extends Thread {
	private Activity act;
	private Handler handler;
	private String uid;
	private String id;
	private String touserid;
	private File file;
	private int width;
	private int height;
	private String text;
	private ArrayList<NotifyBean> list = new ArrayList<NotifyBean>();

	public ReplyDiscoverThread(Activity act, Handler handler, String uid,
			String text, String id, File file, int width, int height,
			String touserid) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
		this.id = id;
		this.file = file;
		this.text = text;
		this.width = width;
		this.height = height;
		this.touserid = touserid;

	}

	@Override
	public void run() {
		JSONObject result = HttpImpl.rePlyDiscover(act, uid, text, id, file,
				width, height, touserid);
		// Code "1" sends what 555 with the code. Any other code sends the server's msg text, with
		// what left at 0 from Message.obtain. A null result sends what 333 with the network-error
		// string.
		if (result != null) {
			String code = result.optString("code");
			if ("1".equals(code)) {
				Message msg = Message.obtain();
				msg.what = 555;
				msg.obj = code;
				handler.sendMessage(msg);
			} else {
				String codeText = result.optString("msg");
				Message msg = Message.obtain();
				msg.obj =codeText;
				handler.sendMessage(msg);
			}
		} else {
			Message msg = Message.obtain();
			msg.what = 333;
			msg.obj = act.getResources().getString(R.string.network_err);
			handler.sendMessage(msg);
		}
		super.run();
	}
}
