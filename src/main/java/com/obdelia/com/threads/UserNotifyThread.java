/*
 * Loads one page of user notifications on a worker thread and hands them to a Handler as
 * NotifyBean objects. The request names uid, the page number and the page size. Entries are
 * filtered by type before delivery. On code "1" the list goes out as 444 with the server's page
 * count in arg1, and a null response sends 333 with a network error text.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obdelia.com.R;
import com.obdelia.com.beans.NotifyBean;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取用户通知
public class UserNotifyThread extends Thread
{
	
	private Handler handler;
	
	private Activity act;
	
	
	private ArrayList<NotifyBean> list = new ArrayList<NotifyBean>();

	
	private String uid;

	private int page;
	
	private int size;

	
	public UserNotifyThread(Activity act, Handler handler, String uid,int page,int size)
	{
		this.handler = handler;

		this.act = act;
		
		this.size=size;
		
		this.page=page;
		
		this.uid=uid;

	}

	public void run()
	{
		
		// Needs a logged-in user, since the token comes from getCurrentUser.
		String token=BookApp.getCurrentUser().getToken();
	
		JSONObject object = HttpImpl.ParseJson(	
				"http://app.novelsite.example/msg-notify_list?token="+token
				+"&toUser="+uid
				+ "&page=" + page 
				+ "&pageSize=" + size+ CommonUtils.getPublicArgs(act),"gb2312");

		if (object != null)
		{
			try
			{
				String code = object.getString("code");
				
				JSONArray jsonArray = object.getJSONArray("list");
				
				// page_count is required; without it the parse fails before any entry is built and
				// no message is sent.
				String pageCount=object.getString("page_count");

				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					NotifyBean en=new NotifyBean();
					
					en.setApp_id(jsonObject.optString("appid"));
							
					en.setId(jsonObject.optString("id"));

					en.setLogo(jsonObject.optString("logo"));
					
					en.setName(jsonObject.optString("nickname"));
					
					en.setSex(jsonObject.optString("sex"));
					
					en.setType(jsonObject.optString("type"));
					
					en.setUserid(jsonObject.optString("userid"));
					
					en.setUsermark(jsonObject.optString("v"));
					
					en.setBookid(jsonObject.optString("bookPid"));
					
					en.setHost(jsonObject.optString("host"));
					
					en.setPostid(jsonObject.optString("postsId"));

					// Drops only type "0", e.g. types "1", "0" and "" keep the first and last. A
					// page holding only type 0 entries still delivers an empty list.
					if (!"0".equals(en.getType())||TextUtils.isEmpty(en.getType())){
					
						list.add(en);
					}
				}
				if ("1".equals(code))
				{
					Message msg=Message.obtain();
					
					msg.what=444;
					
					msg.obj=list;
					
					// page_count must be an integer string, e.g. "4" gives arg1 4.
					msg.arg1=Integer.parseInt(pageCount);
					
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
