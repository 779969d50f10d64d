/*
 * Submits the user's phone, email and username changes on a worker thread and shows a short toast
 * through the given Handler. Code "1" shows the success toast and "2" the failure toast. Any other
 * code, null included, shows none, and the code stays in the public field for later reads.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.http.HttpImpl;

public class UpdateInfoThread extends Thread {

	private Context context;
	private Handler handler;
	private String uid,token;
	
	private String phone,email,username;
	public String code;
	

	public UpdateInfoThread(Context context, Handler handler, String uid, String token,
			String email, String phone, String username) {
		super();
		this.context = context;
		this.handler = handler;
		this.uid = uid;
		this.token = token;
		this.phone = phone;
		this.email = email;
		this.username = username;
	}


	@Override
	public void run() {
		super.run();
		
		// The constructor takes email before phone, but updateInfo receives phone first, then
		// email.
		code=HttpImpl.updateInfo((Activity)context,uid,token, phone, email, username);

		
		if("1".equals(code)){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					ViewUtils.toastOnUI((Activity)context, "修改成功", Toast.LENGTH_SHORT);
					
				}
				
			});
		}else if ("2".equals(code)) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					ViewUtils.toastOnUI((Activity)context, "修改失败", Toast.LENGTH_SHORT);
					
				}
				
			});
		}
	}
}
