/*
 * Loads one conversation's messages for uid on a worker thread and delivers them to a Handler as
 * ChatMsgEntity objects. type 1 asks the chat-list endpoint and any other type asks the
 * official-message endpoint, both with the same query arguments. On code "1" it sends 444 with the
 * list and the server time in arg1. A null response sends 333 with a network error text, while a
 * missing "code" or "list" ends in a JSONException and no message.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.beans.ChatMsgEntity;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取用户聊天信息
public class UserChatListThread extends Thread
{
	
	private Handler handler;
	
	private Activity act;
	
	private int type;

	private ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();

	
	private String uid;

	private String touserid;
	public UserChatListThread(Activity act, Handler handler, String uid,String touserid, int type)
	{
		this.handler = handler;

		this.act = act;
		
		this.uid=uid;
		
		this.touserid=touserid;
		
		this.type=type;

	}

	public void run()
	{
		
		String token=BookApp.getCurrentUser().getToken();
		
		JSONObject object = HttpImpl.ParseJson(type==1?
				"http://app.novelsite.example/msg-chat_list?token="+token
						+"&toUser="+uid+"&fromUser="+touserid+ "&userid=" + uid 
						+ CommonUtils.getPublicArgs(act):
				"http://app.novelsite.example/msg-official_msg_list?token="+token
						+"&toUser="+uid+"&fromUser="+touserid+ "&userid=" + uid 
						+ CommonUtils.getPublicArgs(act),"gb2312");

		if (object != null)
		{
			try
			{
				String code = object.getString("code");
				
				JSONArray jsonArray = object.getJSONArray("list");
				
				String time=object.optString("time");

				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					ChatMsgEntity en=new ChatMsgEntity();
					
					en.setDate(jsonObject.optString("time"));
					
					en.setLogo(jsonObject.optString("logo"));
					
					en.setMessage(jsonObject.optString("text"));
					
					en.setName(jsonObject.optString("nickname"));
					
					// touserid takes fromUser and userid takes toUser, the reverse of the field
					// names.
					en.setTouserid(jsonObject.optString("fromUser"));
					
					en.setUserid(jsonObject.optString("toUser"));
					
					String formUserID=jsonObject.optString("fromUser");
					
					if(formUserID!=null){
						
						// A message sent by uid itself gets msgType false; one from the other side
						// gets true.
						if(uid.equals(formUserID)){
							
							en.setMsgType(false);
							
						}else{
							
							en.setMsgType( true);
						}
					}
					
					
					// Entries are built even when code is not "1", but then nothing is sent.
					list.add(en);
				}
				if ("1".equals(code))
				{
					Message msg=Message.obtain();
					
					msg.what=444;
					
					// An empty time gives 1; otherwise it must be an integer string, e.g. "30"
					// gives arg1 30.
					msg.arg1=time.equals("")?1:Integer.parseInt(time);
					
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
