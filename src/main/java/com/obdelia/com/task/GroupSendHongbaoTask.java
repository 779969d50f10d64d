/*
 * Sends a group red packet through DataCallBackTask, calling back with the bonusid field on code
 * 1. Only content and answer are percent-encoded, and a null answer is sent empty.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.net.Uri;

import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;

/**
 * 发群红包，成功时回调红包id
 */
public class GroupSendHongbaoTask extends DataCallBackTask {

	public GroupSendHongbaoTask(Activity act, String uid, String token, String groupid, String money, String type,
			String count, String sort, String content, String answer, DataCallBack<String> callBack) {
		super(act, "https://app.hongbao.example/easemob-bronus_send?userid=" + uid + "&token=" + token + "&groupid="
				+ groupid + "&money=" + money + "&type=" + type + "&count=" + count + "&sort=" + sort + "&content="
				+ Uri.encode(content) + "&answer=" + (answer == null ? "" : Uri.encode(answer))
				+ CommonUtils.getPublicArgs(act), "UTF-8", "bonusid", callBack);
	}
}
