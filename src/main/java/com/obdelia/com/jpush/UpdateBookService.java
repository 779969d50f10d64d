/*
 * Checks books for new content and posts one notification listing the books that changed.
 * onStartCommand starts a worker thread that opens the DBAdapter, sends the ids from
 * db.queryBookToUp to HttpImpl.updateInfoService, turns each entry of the reply's "root" array
 * into a map, and passes the list to handler. On the main thread the handler compares each book's
 * server time with the time stored in the db, saves the new time, and collects changed titles for
 * sendNotification. The db field is shared by the worker thread and the handler, and is closed in
 * onDestroy.
 */
package com.obdelia.com.jpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdelia.com.R;
import com.obdelia.com.cn.activitys.MainActivity;
import com.obdelia.com.common.Util;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.http.HttpImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpdateBookService extends Service {

	private DBAdapter db;
	NotificationManager mNotificationManager = null;  
	private String appName = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Joins the map's keys with commas in HashMap iteration order, e.g. keys a and b give "a,b".
	 * split starts empty so the first key gets no leading comma, and an empty map gives "".
	 */
	private String joinKeys(HashMap<String,Long> keyMap){

            Set<String> keys = keyMap.keySet();

            String split = "";
            StringBuffer buffer = new StringBuffer();

            for (String key : keys) {

                buffer.append(split + key);

                if ("".equals(split)) {
                    split = ",";
                }
            }

		
            return buffer.toString();

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Read here, before the worker thread starts; sendNotification later puts it in the
		// notification title.
		appName = Util.appName(getApplicationContext());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Opened on the first start only; later starts reuse the same adapter.
				if(db == null){
					db = new DBAdapter(getApplicationContext());
					db.open();
				}
				ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>();
				HashMap<String,Long> bookIds = db.queryBookToUp();
				// A null reply means no message is sent, so the handler never runs for this start.
				JSONObject jsonObject = HttpImpl.updateInfoService(joinKeys(bookIds));
				if (jsonObject!=null) {
					try {
						JSONArray jsonArray = jsonObject.optJSONArray("root");
						if (jsonArray!=null) {
							
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								JSONObject json = jsonArray.getJSONObject(i);
								// getString throws JSONException when a key is missing, which ends
								// the whole loop and skips the message. title uses optString and
								// becomes "" when absent.
								String lastUpdate = json.getString("lastupdate");
								String lastTextTime = json.getString("last_text_time");
								String id = json.getString("articleid");
								String title = json.optString("title");
								// The stored time for this book; the handler treats 0 as the first
								// check.
								long lastupdateTime = db.getupLasttime(id);
								hashMap.put("lastupdate", lastUpdate);
								hashMap.put("last_text_time", lastTextTime);
								hashMap.put("title", title);
								// Stored as a String because the handler compares it with "0" and
								// casts every value to String.
								hashMap.put("lastUpdateTime", lastupdateTime+"");
								hashMap.put("id", id);
								arrayList.add(hashMap);
							
							}
							
					// Sent whenever the root array exists, even when it is empty; the handler then
					// counts nothing and posts no notification.
					Message msg = Message.obtain();
					msg.obj = arrayList;
					handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
		return super.onStartCommand(intent, flags, startId);
		
	}
	
	/**
	 * Text of the last notification, cut to length in the handler.
	 */
	private String messageInfo = "";
	
	/**
	 * Handler() binds to the looper of the thread that builds the service, so handleMessage runs
	 * there and not on the worker thread.
	 */
	private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj==null) {
					return;
				}
				ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) msg.obj;
				int count = 0;
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < arrayList.size(); i++) {
					HashMap<String, Object> hashMap = arrayList.get(i);
					String title = (String) hashMap.get("title");
					String lastUpdate = (String) hashMap.get("lastupdate");
					String lastTextTime = (String) hashMap.get("last_text_time");
					String lastUpdateTime = (String)hashMap.get("lastUpdateTime");
					String id = (String) hashMap.get("id");
					if (lastTextTime!=null) {
						if (lastUpdateTime.equals("0")) {//首次检查只记下时间，不提醒
							db.upLasttime(id, Long.parseLong(lastTextTime));
						}
						// Example: stored 100 and server 120 append the title, store 120 and raise
						// count to 1; equal values leave the book out.
						if (!lastUpdateTime.equals("0")&&Long.parseLong(lastTextTime)!=Long.parseLong(lastUpdateTime)) {
							
							text.append("《");
							text.append(title);
							
							db.upLasttime(id, Long.parseLong(lastTextTime));
							text.append("》");
							if (i!=arrayList.size()-1) {
								text.append(" ");
							}
							count++;
						}
					}
					
				}
				if (count!=0) {
					// One changed book: the text is cut to 15 characters.
					if (count==1) {
						String content = text.toString();
						if(content.length() > 15)
							messageInfo = content.substring(0, 15);
						else
							messageInfo = content;
						// Both branches use id 1001, so a new notice replaces any earlier one.
						sendNotification(getApplicationContext(), 1001, messageInfo, count);
						
						
					}else if (count>1) {
						String contents = text.toString();
						// Several books: the text is cut to 12 characters and "...等" is appended,
						// e.g. a 20-character list becomes its first 12 characters plus "...等".
						if(contents.length() > 12){
							contents = contents.substring(0, 12) + "...等";
							messageInfo = contents;
						}else
							messageInfo = contents;
						
						sendNotification(getApplicationContext(), 1001, messageInfo, count);
						
					}
					
				}
				
			}
		};
	@Override
	public void onDestroy() {
		// db is null when the worker thread never ran, so it is closed only if it was opened.
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	/**
	 * Posts a notification that opens MainActivity with R.id.main_bookshelf as its "id" extra. The
	 * title is appName, a colon, sum and "本书有更新". id is both the PendingIntent request code and
	 * the notification id, and FLAG_UPDATE_CURRENT makes the pending intent carry the latest
	 * extras. The notice plays the default sound and clears itself when tapped.
	 */
	public void sendNotification(Context context, int id, String content, int sum) {
		
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("id", R.id.main_bookshelf);
		

		// Fetched once and kept in the field for later calls.
		if(mNotificationManager == null){
			mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);  
		}
		     Notification notification = new Notification(R.drawable.icon, content, System.currentTimeMillis());
		     notification.flags = Notification.FLAG_AUTO_CANCEL;
		     notification.defaults = Notification.DEFAULT_SOUND;
		     PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		     
		     notification.setLatestEventInfo(context, appName
					+ ":"+sum+"本书有更新", content, contentIntent);
		
		mNotificationManager.notify(id, notification);
         
	}
	
}
