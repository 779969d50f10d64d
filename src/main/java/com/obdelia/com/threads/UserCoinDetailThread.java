/*
 * Fetches the user's coin transaction detail on a worker thread and signals the Handler with 1
 * when the result's code is "1". It signals 0 when the fetch returned null or any other code.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;

import com.obdelia.com.beans.UserCoinDetailbean;
import com.obdelia.com.http.HttpImpl;

/**
 * 类描述：用来获取用户的金币交易详情
 */
public class UserCoinDetailThread extends Thread {

	private Handler handler;

	private Activity act;
	
	private String uid;
	
	private String token;

	/**
	 * Parsed result, read by the Handler side after message 1.
	 */
	public UserCoinDetailbean ucdb;
	
	public UserCoinDetailThread(Activity act, Handler handler,String uid,String token) {
		
		this.handler = handler;

		this.act = act;
		
		this.uid=uid;
		
		this.token=token;
	
	}

	public void run() {
		
		ucdb=HttpImpl.syncUserCoinDetail(act, uid, token);
		
		if(ucdb==null){
			
			handler.sendEmptyMessage(0);
		}
		
		else if(ucdb!=null&ucdb.getCode().equals("1")){

			handler.sendEmptyMessage(1);					

		}else{
			
			handler.sendEmptyMessage(0);
		}
	
			
	}
}
