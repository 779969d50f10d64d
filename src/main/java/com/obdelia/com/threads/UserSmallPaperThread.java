/*
 * Loads the user's small-note conversation list for uid on a worker thread and hands it to a
 * Handler as InformationBean objects. Code "1" sends 444 with the list, and a null response sends
 * 333 with a network error text.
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

//获取用户小纸条信息
public class UserSmallPaperThread extends Thread
{
	
	private Handler handler;
	
	private Activity act;
	
	private ArrayList<InformationBean> list = new ArrayList<InformationBean>();

	
	private String uid;
	
	public UserSmallPaperThread(Activity act, Handler handler, String uid)
	{
		this.handler = handler;

		this.act = act;
		
		this.uid=uid;

	}

	public void run()
	{
		
		// The token comes from getCurrentUser, so a logged-in user is required.
		JSONObject object = HttpImpl.ParseJson(
				"http://app.novelsite.example/msg-message_list?token="+ BookApp.getCurrentUser().getToken()
				+"&toUser="+uid+ CommonUtils.getPublicArgs(act),"gb2312");

		if (object != null)
		{
			try
			{
				// optString turns a missing code into an empty string, so that case builds the
				// list but sends nothing rather than failing.
				String code = object.optString("code");
				
				// list is required here; if it is absent the call throws and no message is sent.
				JSONArray jsonArray = object.getJSONArray("list");

				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					InformationBean en=new InformationBean();		
							
					// count is also required for each entry, while the other fields fall back to
					// empty strings.
					en.setCount(jsonObject.getString("count"));

					en.setLogo(jsonObject.optString("logo"));
					
					en.setNickname(jsonObject.optString("nickname"));
					
					en.setSex(jsonObject.optString("sex"));
					
					en.setUserid(jsonObject.optString("userid"));
					
					en.setMessage(jsonObject.optString("message"));
					
					en.setUsermark(jsonObject.optString("v"));
					
					list.add(en);
				}
				
				if (code.equals("1"))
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
