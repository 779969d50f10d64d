/*
 * Collects device, screen, version and channel details on a background thread and sends them in
 * one call to HttpImpl.sendActiveCount. Nothing is returned to the caller.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.content.Context;

import com.obdelia.base.util.PhoneUtils;
import com.obdelia.com.R;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.PhoneInfo;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.DisplayUtil;

import java.util.HashMap;
import java.util.Map;

public class SendActiveThread extends Thread {

    private Context context;

    /**
     * The context must be an Activity, because run casts it for PhoneInfo and DisplayUtil.
     */
    public SendActiveThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        PhoneInfo info = new PhoneInfo((Activity) context);
        String phoneImei = PhoneUtils.getPhoneImei(context);
        String currentAgent = info.getModel();
        String screenpix = info.getScreenPix();
        String currentVersion = info.getCurrentVersion() + "";
        // pt, articleid and srcid are read from string resources, so they follow the build's
        // resources rather than runtime state.
        String pt = context.getResources().getString(R.string.apptype);
        String bookid = context.getResources().getString(R.string.insertbookid);
        // Without a current user the uid is "0". The token is the first ten characters of an MD5
        // over the uid plus a fixed suffix, so it changes only when the uid changes.
        String uid = BookApp.getCurrentUser() != null ? BookApp.getCurrentUser().getUid() : "0";
        String token = Util.md5(uid + "tokentoken").substring(0, 10);
        String appid = context.getResources().getString(R.string.channel);
        String system_release = Util.getSystemRelease();
        // pix comes from DisplayUtil and screenpix from PhoneInfo; both are sent.
        String pix = DisplayUtil.getScreenPix((Activity) context);
        String op = Util.getSIMOperator(context);
        String activecode = LocalStore.getActivateCode(context);
        String mac_address = PhoneUtils.getMacAddress(context);
        String versionName = CommonUtils.getAppVersionName(context);
        Map<String, String> para = new HashMap<>();
        para.put("screenpix", screenpix);
        para.put("model", currentAgent);
        para.put("imei", phoneImei);
        para.put("srcid", appid);
        para.put("versioncode", currentVersion);
        para.put("pt", pt);
        para.put("ct", "android");
        para.put("articleid", bookid);
        para.put("uid", uid);
        para.put("token", token);
        para.put("system_release", system_release);
        para.put("pix", pix);
        para.put("op", op);
        para.put("active_code", activecode);
        para.put("mac_address", mac_address);
        para.put("versionname", versionName);
        // The version code goes out twice, under versioncode and under v.
        para.put("v", currentVersion);
        HttpImpl.sendActiveCount(para);
    }
}
