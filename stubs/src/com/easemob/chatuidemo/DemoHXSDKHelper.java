// Stand-in for the Easemob chat UI demo's IM helper: the contact list in memory, IM id and password in preferences.
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.Map;

public class DemoHXSDKHelper {
	private SharedPreferences sp;
	private Map<String, User> contactList = new HashMap<String, User>();

	public void onInit(Context context) {
		sp = context.getSharedPreferences("hx_sdk", Context.MODE_PRIVATE);
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public String getHXId() {
		return sp.getString("hxid", null);
	}

	public void setHXId(String id) {
		sp.edit().putString("hxid", id).commit();
	}

	public String getPassword() {
		return sp.getString("pwd", null);
	}

	public void setPassword(String pwd) {
		sp.edit().putString("pwd", pwd).commit();
	}

	/** Forgets the IM password and contacts, then tells callBack. */
	public void logout(EMCallBack callBack) {
		setPassword(null);
		contactList = new HashMap<String, User>();
		if (callBack != null) {
			callBack.onSuccess();
		}
	}
}
