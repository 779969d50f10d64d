/*
 * Rewards an author through DataCallBackTask, calling back with the remain field on code 1. The
 * user id and token come from the current user and are read when the task is constructed.
 */
package com.obdelia.com.task;

import android.app.Activity;

import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;

/**
 * 打赏作者，成功时回调余额
 */
public class SupportAuthorLastTask extends DataCallBackTask {

	public SupportAuthorLastTask(Activity act, String articleid, String money, DataCallBack<String> callBack) {
		super(act, "https://app.bookreader.example/user-reward_author?userid=" + BookApp.getCurrentUser().getUid()
				+ "&token=" + BookApp.getCurrentUser().getToken() + "&articleid=" + articleid + "&money=" + money
				+ CommonUtils.getPublicArgs(act), "UTF-8", "remain", callBack);
	}
}
