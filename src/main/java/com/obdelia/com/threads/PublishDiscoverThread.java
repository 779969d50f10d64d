/*
 * Publishes a post as a multipart upload on its own thread and reports the outcome to the handler.
 * The message starts as failure 333 carrying the network error text and changes only when a reply
 * parses. Code 1 makes it 444 with the new post id, while other codes keep 333 with the server's
 * msg. One message is sent after the try block, even when the upload throws.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MultipartUtility;

import java.io.File;

import org.json.JSONObject;

/**
 * 发表主题帖（图片可选）：成功 444（obj 帖子id），失败 333（obj 错误信息）
 */
public class PublishDiscoverThread extends Thread {
	private Activity act;
	private Handler handler;
	private String uid, title, content;
	private File file;
	private int width, height;

	public PublishDiscoverThread(Activity act, Handler handler, String uid,
			String title, String content, File file, int width, int height) {
		this.act = act;
		this.handler = handler;
		this.uid = uid;
		this.title = title;
		this.content = content;
		this.file = file;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		Message msg = Message.obtain();
		msg.what = 333;
		// The message is preset so that any exception below still sends a usable failure message.
		msg.obj = act.getResources().getString(R.string.network_err);
		try {
			MultipartUtility multipart = new MultipartUtility(
					"http://app.reader.example/posts-add?token="
							+ BookApp.getCurrentUser().getToken() + "&appid=1"
							+ CommonUtils.getPublicArgs(act), "utf-8");
			multipart.addFormField("userid", uid);
			multipart.addFormField("title", title);
			multipart.addFormField("text", content);
			// Width and height are sent only along with an image.
			if (file != null) {
				multipart.addFormField("width", width + "");
				multipart.addFormField("height", height + "");
				multipart.addFilePart("image", file);
			}
			JSONObject json = new JSONObject(multipart.finish());
			if ("1".equals(json.optString("code"))) {
				msg.what = 444;
				// A reply without id gives obj null rather than an empty string.
				msg.obj = json.optString("id", null);
			} else {
				msg.obj = json.optString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}
}
