/*
 * Builds, on a worker thread, the set of chapter ids to treat as bought for one book (aid), then
 * signals the caller's Handler with what 1. It reads local history rows first. When offline it
 * uses only local rows; otherwise it asks the server and caches the answer. It then merges the
 * local ids into scif, which callers read after the message arrives. stopRun only suppresses that
 * message.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.beans.Subed_chapters_info;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.db.RecodeHistoryTable;
import com.obdelia.com.http.HttpImpl;

/**
 * 类描述：用来获取章节购买情况
 */
public class SubedchaptersinfoThread extends Thread {
	/**
	 * Result read by callers; it stays this empty instance when online but no user is logged in.
	 */
	public Subed_chapters_info scif=new Subed_chapters_info();
	private Handler mhandler;
	private Context ctx;
	private String aid, uid, token;
	private boolean isRunning = true;

	public SubedchaptersinfoThread(Context ctx, Handler mhandler, String aid,
			String uid, String token) {

		this.mhandler = mhandler;
		this.ctx = ctx;
		this.aid = aid;
		this.uid = uid;
		this.token = token;

	}

	// 重写run方法
	@Override
	public void run() {
		RecodeHistoryTable rht=new RecodeHistoryTable(ctx);
		rht.open();
		String readHistory=rht.queryRecordHistroy("-1",aid);
		rht.close();
		
		if(NetType.TYPE_NONE.equals(NetUtils.checkNet())){
			if(!TextUtils.isEmpty(readHistory)){
				// The comma keeps the two queries' id lists apart, e.g. "3,5" plus "7" gives
				// "3,5,7"; when the first list is empty no leading comma is added.
				readHistory=readHistory+",";
			}
			rht=new RecodeHistoryTable(ctx);
			rht.open();
			readHistory=readHistory+rht.queryRecordHistroy(uid,aid);
			rht.close();
			scif=new Subed_chapters_info() ;
		}else if(BookApp.getCurrentUser()!=null&&BookApp.getCurrentUser().getUid()!=null){
			
			scif = HttpImpl.Subed_chapters_info((Activity) ctx, aid, uid, token);
			
			if(scif!=null&&scif.getSubed_textid_list()!=null&&scif.getSubed_textid_list().size()>0){
				rht=new RecodeHistoryTable(ctx);
				rht.open();
				// Update first and insert only when no row changed, so the (uid, aid, 1) row is
				// written once.
				if(rht.updateRecord(uid, aid, 1,scif.getSubed_textid_list().toString())==0){
					rht.insertRecord(uid, aid, 1, scif.getSubed_textid_list().toString());
				}
				rht.close();
				
			}
		}	
		
		if(!TextUtils.isEmpty(readHistory)){
			String temp[]=readHistory.split(",");
			for(String s:temp){
				if(!scif.getSubed_textid_list().contains(s)){
					scif.getSubed_textid_list().add(s);
				}
			}
		}	
		
		if (isRunning) {
			mhandler.sendEmptyMessage(1);
		}
	}

	public void stopRun() {
		this.isRunning = false;
	}
}
