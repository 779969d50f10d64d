/*
 * Loads the official message notification list for uid on a worker thread and hands it to a
 * Handler as InformationBean objects. Each entry of "list" becomes one bean, and an optional
 * "paper" object is appended after them as one more bean. Code "1" sends 444 with the list, and a
 * null response sends 333 with a network error text.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.beans.InformationBean;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取用户消息
public class UserInformationThread extends Thread
{
	
	private Handler handler;
	
	private Activity act;
	
	private ArrayList<InformationBean> list = new ArrayList<InformationBean>();

	
	private String uid;
	
	public UserInformationThread(Activity act, Handler handler, String uid)
	{
		this.handler = handler;

		this.act = act;
		
		this.uid=uid;

	}

	public void run()
	{
		String token=BookApp.getCurrentUser().getToken();
		
		
		JSONObject object = HttpImpl.ParseJson(
				"http://app.novelsite.example/msg-official_msg_notify_list?token="+token
				+"&toUser="+uid+ CommonUtils.getPublicArgs(act),"gb2312");

		if (object != null)
		{
			try
			{
				String code = object.getString("code");
				
				JSONArray jsonArray = object.getJSONArray("list");

				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					InformationBean en=new InformationBean();
					
					en.setAppid(jsonObject.optString("appid"));
							
					// count is read with getString, so any entry lacking it throws and the whole
					// result is dropped without a message.
					en.setCount(jsonObject.getString("count"));

					en.setLogo(jsonObject.optString("logo"));
					
					en.setNickname(jsonObject.optString("nickname"));
					
					en.setSex(jsonObject.optString("sex"));
					
					en.setUserid(jsonObject.optString("userid"));
					
					en.setMessage(jsonObject.optString("message"));
					
					// The "v" field is stored as the user mark.
					en.setUsermark(jsonObject.optString("v"));

					
					list.add(en);
				}
				
				JSONObject paperObj=object.optJSONObject("paper");
				// An absent "paper" adds nothing. When present it always lands last, with the
				// fixed nickname and no userid or sex set.
				if(paperObj!=null){
					InformationBean en=new InformationBean();
					en.setAppid(paperObj.optString("appid"));
					en.setCount(paperObj.optString("count"));
					en.setMessage(paperObj.optString("message"));
					en.setNickname("小纸条");
					en.setLogo(paperObj.optString("logo"));
					list.add(en);
				}
				
				// Beans are collected first; a code other than "1" discards them and sends
				// nothing.
				if ("1".equals(code))
				{
					Message msg=Message.obtain();
					
					msg.what=444;
					
					msg.obj=list;
					
					handler.sendMessage(msg);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{

			Message mMsg=Message.obtain();
			mMsg.what=333;
			mMsg.obj=act.getResources().getString(R.string.network_err);
			handler.sendMessage(mMsg);
			
		}
		super.run();
	}
}
