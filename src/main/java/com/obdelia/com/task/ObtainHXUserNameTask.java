/*
 * Looks up the chat account of user hxid through DataCallBackTask, decoding GBK and calling back
 * with hxname on code 1. The requesting uid comes from BookApp's current user, not from a
 * parameter.
 */
package com.obdelia.com.task;

import android.app.Activity;

import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;

/**
 * 取用户hxid的环信账号，成功时回调账号
 */
public class ObtainHXUserNameTask extends DataCallBackTask {

	public ObtainHXUserNameTask(Activity act, String hxid, String token, DataCallBack<String> callBack) {
		super(act, "http://app.novel.example/hx-username?uid=" + BookApp.getCurrentUser().getUid() + "&token=" + token
				+ "&touserid=" + hxid + CommonUtils.getPublicArgs(act), "gbk", "hxname", callBack);
	}
}
