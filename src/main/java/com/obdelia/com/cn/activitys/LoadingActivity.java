/*
 * Runs the launch screen: it shows either a stored splash ad with a seconds countdown or a plain
 * background, then hands off to the guide screen on the very first load or to the bookshelf
 * afterwards. While the screen is up, onCreate does first-run bookkeeping, starts login,
 * install/activation reporting, ad and control-switch requests, and optional services. The
 * hand-off is gated by the Handler. It leaves only once the display timer (message 1), the
 * first-load step (message 3) and the book-city step (message 4) have all reported, or as soon as
 * the jump view is tapped. The isFinished flag makes sure the next screen starts once, however
 * many gate messages arrive.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belsanex.cn.ganga.offline.helper.SFCommonSDKInterface;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obdelia.base.util.JsonUtils;
import com.obdelia.base.util.LogUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.AdvertisementInfo;
import com.obdelia.com.beans.BFBook;
import com.obdelia.com.beans.ResultBean;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.OkHttpClientManager;
import com.obdelia.com.common.Util;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.http.UpdateService;
import com.obdelia.com.jpush.RebootService;
import com.obdelia.com.task.BookCityShowOrGoneTask;
import com.obdelia.com.task.DownSplashTask;
import com.obdelia.com.task.GuideLanguageTask;
import com.obdelia.com.task.LoginHuanXinTask;
import com.obdelia.com.task.OfferWallShowOrGoneTask;
import com.obdelia.com.threads.AdSystem;
import com.obdelia.com.threads.AotoLoginThread;
import com.obdelia.com.threads.LoadAdInfoThread;
import com.obdelia.com.threads.SendActiveThread;
import com.obdelia.com.threads.SendInstallInfo;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.view.TypefaceTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity{
	private static final String WEBSITE = "http://www.wenjuan.com/s/fEjQfi/";
	private AotoLoginThread autologinThread;//自动登陆线程 
    private BookCityShowOrGoneTask bookcityShowOrGoneTask;//书城按钮的 显示</隐藏>控制 Task
    private int mObserverProcessPid = -1;
    private static final String TAG = "LoadingActivity";
	private TypefaceTextView mCounterDown;
	private TypefaceTextView mJump;
	/**
	 * Message code meaning the minimum display time has passed: the ad's own duration, or 2000 ms
	 * when no ad is shown.
	 */
	private static final int EVERY_START = 1;
	private AdSystem adSystem;
	private RelativeLayout mBackgroundLayout;
	private LinearLayout mForgroundLayout;
	private AnimationDrawable anim;
	private ImageView mAdImag;
    /**
     * Set when the next screen is launched, so later gate messages return without starting it
     * again.
     */
    private boolean isFinished = false;
	private CountDownTimer mCounteDownTimer;
	private DBAdapter dbAdapter;
	private String uid;
	/**
	 * Set on the first qualifying tap on an .apk ad; later taps return early.
	 */
	private boolean isClicked = false;
	private AdvertisementInfo info;
	/**
	 * Set by the ad tap when the .apk is missing or incomplete; the download then starts during
	 * the hand-off rather than on the tap.
	 */
	private boolean isNeedLoad = false;
	/**
	 * isJump bypasses the gate; flag1, flag3 and flag4 record messages 1, 3 and 4, and all three
	 * must be true for a normal hand-off.
	 */
	private boolean isJump;
	private boolean flag1;
	private boolean flag3;
	private boolean flag4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.index);
		CloseActivity.add(this);
		BookApp.isControlDiscover = false;
		adSystem = AdSystem.getInstance();
		// Loads stored ad entries first, so position 0 can be read further down without waiting
		// for the network.
		adSystem.initAdInfoFromSp();
    	/**
    	 *  获取广告信息
    	 */
		if (CommonUtils.isNetWorkAvailable(this)) {
			// The handler is passed in, and its case 100 is where a fetched ad result string is
			// applied.
			new LoadAdInfoThread(this, handler, BookApp.getInstance().getResources().getString(R.string.apptype), "android", CommonUtils.getAppVersionName(this), BookApp.getInstance().getResources().getString(R.string.channel)).start();
		}

		// Opened here and closed in onDestroy; addFreeBook reuses this adapter on first load.
		dbAdapter = new DBAdapter(getApplicationContext());
		dbAdapter.open();
		//初始化背景图片
        mBackgroundLayout = (RelativeLayout) findViewById(R.id.index_layout);
	       	 final String splash = LocalStore.getSpalshImage(this);
	       	 // An empty stored splash name falls back to the bundled welcome drawable. Otherwise
	       	 // the cached image is loaded on a worker thread and set on the UI thread; any exception
	       	 // there is ignored.
	       	 if (TextUtils.isEmpty(splash)) {
	       		 mBackgroundLayout.setBackgroundResource(R.drawable.welcome);
			}else{
			    new Thread(new Runnable() {
					@Override
					public void run() {
						try {
						    final Drawable d = Util.getDrawableFromCache(LoadingActivity.this, splash);
						    runOnUiThread(new Runnable() {
								@Override
								public void run() {
								    mBackgroundLayout.setBackgroundDrawable(d);
								}
							});
						} catch (Exception e) {
							
						}
					}
				}).start();
			}
			//下载闪屏文件到本地
			new DownSplashTask(this).execute();
        mForgroundLayout = (LinearLayout) findViewById(R.id.forground);
		mAdImag = (ImageView) findViewById(R.id.ad_img);
		mCounterDown = (TypefaceTextView) findViewById(R.id.downcounter);
		//jump 
		mJump = (TypefaceTextView) findViewById(R.id.jump);
		// A tap sets isJump and sends message 10, which leaves at once even if the other gate
		// flags are still false.
		mJump.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isJump = true;
				handler.sendEmptyMessage(10);
			}
		});
		mAdImag = (ImageView) findViewById(R.id.ad_img);
		mCounterDown = (TypefaceTextView) findViewById(R.id.downcounter);
		info = adSystem.getInstance().getAdInfoAtPosition(0);
		
		if (info != null) {
			// The ad is shown only if its logo file is local, its time window has not expired and
			// its show flag is set; otherwise the short default delay is used.
			if (adSystem.isfileAtLocal(info.getAdLogoUrl()) && !adSystem.isOutOfDate(0) && info.isShow()) {//图片是否下载以可被访问 ，并且在有效时间之内，控制是否显示此标志位
		        //判断时间
		        handler.sendEmptyMessageDelayed(EVERY_START, Integer.parseInt(info.getShowDuration())*1000);
		        mForgroundLayout.setVisibility(View.VISIBLE);
		        // Keeps the text after the last slash, so ".../img/a.png" gives "a.png", which is
		        // then looked up in the ad directory.
		        String filename = info.getAdLogoUrl().substring(info.getAdLogoUrl().lastIndexOf("/")+1, info.getAdLogoUrl().length());
		        mAdImag.setImageBitmap(BitmapFactory.decodeFile(new File(adSystem.getAdDir(),filename).getPath()));
		        
				// Ticks every second and shows whole seconds left by integer division: 4999 ms
				// remaining displays 4, and onFinish forces 0.
				mCounteDownTimer = new CountDownTimer(1000*Integer.parseInt(info.getShowDuration()), 1000) {
					@Override
					public void onTick(long millisUntilFinished) {//毫秒数
						mCounterDown.setText(String.valueOf(millisUntilFinished/1000));
					}
					
					@Override
					public void onFinish() {
						mCounterDown.setText(String.valueOf(0));
					}
				};
				mCounteDownTimer.start();
			}else{
				mForgroundLayout.setVisibility(View.GONE);
		        handler.sendEmptyMessageDelayed(EVERY_START, 2000);
		        // A missing logo is fetched now, so a later launch can find it local and show the
		        // ad.
		        if (!adSystem.isfileAtLocal(info.getAdLogoUrl())) {
					adSystem.downLoadAd(info.getAdLogoUrl(), null);
				}
			}
		}else{
			mForgroundLayout.setVisibility(View.GONE);
			handler.sendEmptyMessageDelayed(EVERY_START, 2000);
		}
        mAdImag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//判断广告文件是否需要下载
				if (isClicked) {
					return;
				}
				// Only links whose last path segment contains ".apk" are checked; any other tap
				// does nothing and does not navigate.
				String url = info.getAdUrl();
				String fileName = url.substring(url.lastIndexOf("/")+1, url.length());
				if (fileName.contains(".apk")) {//判断是否在本地存在并且完整
					// The file counts as incomplete if it is not local, fails the apk check, or
					// its size differs from the advertised ad_size parsed as a long.
					if (!adSystem.isfileAtLocal(url) || !adSystem.isApk(fileName) || Long.parseLong(info.getAdFileSize())!=adSystem.fileSize(fileName)) {//如果文件不完整 需要在跳转后下载
						isNeedLoad = true;
					}//文件完整
					isClicked = true;
				}
			}
		});
        // On first load a free book is seeded, except in the "zbxs" build. Message 3 is sent on
        // both branches, so flag3 never blocks the gate.
        if (LocalStore.getfirstload(this).equals("0")) {
            if (!this.getResources().getString(R.string.apptype).equals("zbxs")) {
            	addFreeBook();
			}
			handler.sendEmptyMessage(3);
		}
        else{
        	handler.sendEmptyMessage(3);
        }
         // Both services are started only on API 11 and above, and only while the stored push
         // setting is on.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
     		if (LocalStore.getIsSetPush(this)) {
    			Intent i = new Intent(this, UpdateService.class);
    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startService(i);
    		}
     		if(LocalStore.getIsSetPush(this)){
	     		 startService(new Intent(this, RebootService.class));
     		 }
     	}

         // On first install the jump view is shown for one channel value in non-client builds, and
         // default flags are stored. The update time is stored as a ten-digit year-month-day-hour
         // stamp.
         if (LocalStore.getFirstInstall(this) == 0) {//首次安装
        	 
        	 if (CommonUtils.getAppStyle(this).equals("client")) {
        		
			}else{
				if (CommonUtils.getChannel(this).equals("youmi")) {//如果是有米的渠道 
					  mJump.setVisibility(View.VISIBLE);
				  }
			}

        	 LocalStore.setFirstInstall(this, 1);//通过判断是否安装 0首次安装 1其他
             LocalStore.setNewUserWithPresentYDB(this, 1);
             LocalStore.setPush(this, true);      
             LocalStore.setUpdate(this, 1);     
             Date d=new Date();
             SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH"); 
            LocalStore.setUptime(this, formatter.format(d));
		} else {//其他
			// Later launches set the bundled background here. A cached splash loading on the
			// worker thread may still replace it when it arrives.
			mBackgroundLayout.setBackgroundResource(R.drawable.welcome);
		}
        //自动登陆
         
        aotoLogin();
      //传送装机数据
        
         if (!LocalStore.getActivate(this)) {//激活情况
 			// Install data is reported only until the stored activation flag is set; activity is
 			// reported on every launch.
 			new SendInstallInfo(this).start();
    	 }
         
        new SendActiveThread(this).start();
        
        LocalStore.setIsFullStart(LoadingActivity.this, true);
        // In the "single" build, flag4 waits for a message 4 sent to the handler now held by the
        // book-city task; every other build sends 4 at once.
        if ("single".equals(this.getResources().getString(R.string.apptype))) {
			bookcityShowOrGoneTask = new BookCityShowOrGoneTask(this, handler);
			bookcityShowOrGoneTask.execute();
		}else{
			handler.sendEmptyMessage(4);
		}
        
        //初始化sdk引导语言
        if(BookApp.getCurrentUser()!=null){
        	// Runs only when a user is already signed in, since it needs that user's uid and
        	// token.
        	GuideLanguageTask guideLanguageTask = new GuideLanguageTask(LoadingActivity.this, BookApp.getCurrentUser().getUid(), BookApp.getCurrentUser().getToken());
        	guideLanguageTask.execute();
        }
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
        SFCommonSDKInterface.onInit(this);  
        MobclickAgent.openActivityDurationTrack(false); 
        // The offer-wall check runs only in the "zbxs" build.
        if (this.getResources().getString(R.string.apptype).equals("zbxs")) {//检测有米墙是否关闭
			
				new OfferWallShowOrGoneTask(this).execute();
		}
        // Fires a control-switch request whose reply may arrive after this screen has finished.
        commonControllerSwitchTask();
	}
		
	/**
	 * All gate messages go through this main-thread handler, so the flags and isFinished are only
	 * read and written on one thread.
	 */
	private Handler handler = new Handler(){

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		// Marks the display time as over, then asks case 10 to re-check the gate.
		case EVERY_START:
				flag1 = true;
				handler.sendEmptyMessage(10);
			break;
		// Case 3 has no break and falls into case 10, so the gate is checked immediately and again
		// when the queued message 10 arrives.
		case 3:
			flag3 = true;
			handler.sendEmptyMessage(10);
		case 10:
			// && binds tighter than ||, so this reads isJump || (flag1 && flag4 && flag3).
			if (isJump || flag1&&flag4&&flag3) {
				// The countdown is stopped first so it does not keep updating a view after finish.
				if (mCounteDownTimer!=null) {
					mCounteDownTimer.cancel();
				}
				if (isFinished) {
					return;
				}else{
						isFinished = true;
						if (isNeedLoad) {//如果广告文件不完整 
							adSystem.downLoadAd(info.getAdUrl(), null);
						}
						// The first-load marker changes from "0" to "1" here. That makes the guide
						// screen appear once and the bookshelf tab open on every later launch.
						if (LocalStore.getfirstload(LoadingActivity.this).equals("0")) {
							LocalStore.setfirstload(LoadingActivity.this, "1");
							LocalStore.setFristInstall2(getApplicationContext(), 0);//看是否首次安装
							Intent intent = new Intent(LoadingActivity.this, GuideActivity.class);
							startActivity(intent);
						}else{
							LocalStore.setFristInstall2(getApplicationContext(), 1);
							Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
							intent.putExtra("id", R.id.main_bookshelf);
							startActivity(intent);
						}
						finish();
				}
			}
			break;
		// A non-empty result updates the stored ad entries. An empty one hides positions 0, 1, 2
		// and 4, while position 5 keeps its current flag.
		case 100:
			if (!TextUtils.isEmpty(msg.getData().getString("result"))) {
				upDataAdSystem(msg.getData().getString("result"));
			}else{
				AdvertisementInfo adInfoAtPosition = adSystem.getInstance().getAdInfoAtPosition(0);
					if (adInfoAtPosition != null) {
						adInfoAtPosition.setShow(false);
					}
					AdvertisementInfo adInfoAtPosition4 = adSystem.getInstance().getAdInfoAtPosition(4);
					if (adInfoAtPosition4 != null) {
						adInfoAtPosition4.setShow(false);
					}
				
					AdvertisementInfo adInfoAtPosition1 = adSystem.getInstance().getAdInfoAtPosition(1);
					if (adInfoAtPosition1 != null) {
						adInfoAtPosition1.setShow(false);
					}
					AdvertisementInfo adInfoAtPosition2 = adSystem.getInstance().getAdInfoAtPosition(2);
					if (adInfoAtPosition2 != null) {
						adInfoAtPosition2.setShow(false);
					}
			}
			break;
		// Case 4 sets flag4, sends 10 and falls into default, which only breaks.
		case 4:
			flag4 = true;
			handler.sendEmptyMessage(10);
		default:
			break;
		}
	};
	};

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 CloseActivity.remove(this);
		 // Releases the adapter opened in onCreate, or the one addFreeBook opened if onCreate had
		 // none.
		 dbAdapter.close();
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as the current one each time it comes to the front.
		CloseActivity.curActivity = this;
	}
	/**
	 * Gets the serial number of the current user through reflection: Process.myUserHandle is
	 * looked up and invoked, then passed to the user service's getSerialNumberForUser, whose Long
	 * result is returned as a decimal string. It returns null when the user service is absent or
	 * any of the four caught reflection exceptions occurs.
	 */
	private String getUserSerial() {
		Object userManager = getSystemService(Context.USER_SERVICE);
		if (null == userManager) {
			android.util.Log.e(TAG, "userManager not exsit !!!");
		    return null;
		}
		try {
			Method myUserHandleMethod = android.os.Process.class.getMethod(
			        "myUserHandle", new Class<?>[0]);
			Object myUserHandle = myUserHandleMethod.invoke(
			        android.os.Process.class, new Object[0]);
			Method getSerialNumberForUser = userManager.getClass().getMethod(
			        "getSerialNumberForUser", myUserHandle.getClass());
			return String.valueOf(((Long) getSerialNumberForUser.invoke(userManager,
			        myUserHandle)).longValue());
		} catch (NoSuchMethodException e) {
		    android.util.Log.e(TAG, "", e);
		} catch (IllegalArgumentException e) {
		    android.util.Log.e(TAG, "", e);
		} catch (IllegalAccessException e) {
		    android.util.Log.e(TAG, "", e);
		} catch (InvocationTargetException e) {
		    android.util.Log.e(TAG, "", e);
		}
		return null;
	}
	/**
	 * Makes sure an empty marker file exists in the app's files directory and logs each outcome.
	 * mkdir creates only the last path level, so a missing parent makes it log the failure and
	 * return.
	 */
	private void createFile() {
		File file = new File("/data/data/com.obdelia.com/files/observedFile");
		if (!file.exists()) {
			try {
				File nFile = new File("/data/data/com.obdelia.com/files");
				if(!nFile.exists()) {
					if (!nFile.mkdir()) {
						Log.e(TAG, "创建files目录失败");
						return;
					} else {
						Log.e(TAG, "创建files目录成功");
					}
				}
				if(file.createNewFile()) {
					Log.e(TAG, "创建observedFile成功");
				} else {
					Log.e(TAG, "创建observedFile失败");
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "创建observedFile失败");
			}
		} else {
			Log.e(TAG, "observedFile存在");
		}
	}
	/**
	 * Applies the server's ad list, where each element's ad_position picks one of slots 0, 1, 2, 4
	 * or 5 and any other value is skipped. A slot with no stored entry gets a new one with its
	 * show flag off. An existing entry is overwritten and switched on, so an ad first appears
	 * visible on the response after the one that created it.
	 */
	private void upDataAdSystem(String result) {
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// A non-numeric ad_position throws NumberFormatException, which the JSONException
				// handler below does not catch.
				switch (Integer.parseInt(jsonObject.getString("ad_position"))) {
				case 0:
					AdvertisementInfo adInfoAtPosition = adSystem.getInstance().getAdInfoAtPosition(0);
					if (adInfoAtPosition == null) {
						AdvertisementInfo advertisementInfo = new AdvertisementInfo();
						advertisementInfo.setAdPosition(String.valueOf(0));
						advertisementInfo.setAdId(jsonObject.getString("ad_id"));
						advertisementInfo.setAdName(jsonObject.getString("ad_name"));
						advertisementInfo.setAdType(jsonObject.getString("ad_type"));
						advertisementInfo.setAdUrl(jsonObject.getString("ad_link"));
						advertisementInfo.setAdLogoUrl(jsonObject.getString("ad_logo"));
						advertisementInfo.setAdFileSize(jsonObject.getString("ad_size"));
						// Only slot 0 stores a display duration; onCreate reads it through
						// parseInt, so the server must send a numeric string here.
						advertisementInfo.setShowDuration(jsonObject.getString("ad_showTime"));
						advertisementInfo.setStartTime(jsonObject.getString("startTime"));
						advertisementInfo.setFinishTime(jsonObject.getString("finishTime"));
						advertisementInfo.setShow(false);
						adSystem.getInstance().addAdInfo(advertisementInfo);
					}else{
						adInfoAtPosition.setAdName(jsonObject.getString("ad_name"));
						adInfoAtPosition.setAdId(jsonObject.getString("ad_id"));
						adInfoAtPosition.setAdType(jsonObject.getString("ad_type"));
						adInfoAtPosition.setAdUrl(jsonObject.getString("ad_link"));
						adInfoAtPosition.setAdLogoUrl(jsonObject.getString("ad_logo"));
						adInfoAtPosition.setAdFileSize(jsonObject.getString("ad_size"));
						adInfoAtPosition.setShowDuration(jsonObject.getString("ad_showTime"));
						adInfoAtPosition.setStartTime(jsonObject.getString("startTime"));
						adInfoAtPosition.setFinishTime(jsonObject.getString("finishTime"));
						adInfoAtPosition.setShow(true);
					}
					break;
				case 1:
					AdvertisementInfo adInfoAtPosition1 = adSystem.getInstance().getAdInfoAtPosition(1);
					if (adInfoAtPosition1 == null) {
						AdvertisementInfo advertisementInfo = new AdvertisementInfo();
						advertisementInfo.setAdPosition(String.valueOf(1));
						advertisementInfo.setAdId(jsonObject.getString("ad_id"));
						advertisementInfo.setAdName(jsonObject.getString("ad_name"));
						advertisementInfo.setAdType(jsonObject.getString("ad_type"));
						advertisementInfo.setAdUrl(jsonObject.getString("ad_link"));
						advertisementInfo.setAdLogoUrl(jsonObject.getString("ad_logo"));
						advertisementInfo.setAdFileSize(jsonObject.getString("ad_size"));
						advertisementInfo.setStartTime(jsonObject.getString("startTime"));
						advertisementInfo.setFinishTime(jsonObject.getString("finishTime"));
						advertisementInfo.setShow(false);
						adSystem.getInstance().addAdInfo(advertisementInfo);
					}else{
						adInfoAtPosition1.setAdPosition(String.valueOf(1));
						adInfoAtPosition1.setAdId(jsonObject.getString("ad_id"));
						adInfoAtPosition1.setAdName(jsonObject.getString("ad_name"));
						adInfoAtPosition1.setAdType(jsonObject.getString("ad_type"));
						adInfoAtPosition1.setAdUrl(jsonObject.getString("ad_link"));
						adInfoAtPosition1.setAdLogoUrl(jsonObject.getString("ad_logo"));
						adInfoAtPosition1.setAdFileSize(jsonObject.getString("ad_size"));
						adInfoAtPosition1.setStartTime(jsonObject.getString("startTime"));
						adInfoAtPosition1.setFinishTime(jsonObject.getString("finishTime"));
						adInfoAtPosition1.setShow(true);
					}
					break;
				case 2:
					AdvertisementInfo adInfoAtPosition2 = adSystem.getInstance().getAdInfoAtPosition(2);
					if (adInfoAtPosition2 == null) {
						AdvertisementInfo advertisementInfo = new AdvertisementInfo();
						advertisementInfo.setAdPosition(String.valueOf(2));
						advertisementInfo.setAdId(jsonObject.getString("ad_id"));
						advertisementInfo.setAdName(jsonObject.getString("ad_name"));
						advertisementInfo.setAdType(jsonObject.getString("ad_type"));
						advertisementInfo.setAdUrl(jsonObject.getString("ad_link"));
						advertisementInfo.setAdLogoUrl(jsonObject.getString("ad_logo"));
						advertisementInfo.setAdFileSize(jsonObject.getString("ad_size"));
						advertisementInfo.setStartTime(jsonObject.getString("startTime"));
						advertisementInfo.setFinishTime(jsonObject.getString("finishTime"));
						advertisementInfo.setShow(false);
						adSystem.getInstance().addAdInfo(advertisementInfo);
					}else{
						adInfoAtPosition2.setAdPosition(String.valueOf(2));
						adInfoAtPosition2.setAdId(jsonObject.getString("ad_id"));
						adInfoAtPosition2.setAdName(jsonObject.getString("ad_name"));
						adInfoAtPosition2.setAdType(jsonObject.getString("ad_type"));
						adInfoAtPosition2.setAdUrl(jsonObject.getString("ad_link"));
						adInfoAtPosition2.setAdLogoUrl(jsonObject.getString("ad_logo"));
						adInfoAtPosition2.setAdFileSize(jsonObject.getString("ad_size"));
						adInfoAtPosition2.setStartTime(jsonObject.getString("startTime"));
						adInfoAtPosition2.setFinishTime(jsonObject.getString("finishTime"));
						adInfoAtPosition2.setShow(true);
					}
					break;
				case 4:
					AdvertisementInfo adInfoAtPosition4 = adSystem.getInstance().getAdInfoAtPosition(4);
					if (adInfoAtPosition4 == null) {
						AdvertisementInfo advertisementInfo = new AdvertisementInfo();
						advertisementInfo.setAdPosition(String.valueOf(4));
						advertisementInfo.setAdId(jsonObject.getString("ad_id"));
						advertisementInfo.setAdName(jsonObject.getString("ad_name"));
						advertisementInfo.setAdType(jsonObject.getString("ad_type"));
						advertisementInfo.setAdUrl(jsonObject.getString("ad_link"));
						advertisementInfo.setAdLogoUrl(jsonObject.getString("ad_logo"));
						advertisementInfo.setAdFileSize(jsonObject.getString("ad_size"));
						advertisementInfo.setStartTime(jsonObject.getString("startTime"));
						advertisementInfo.setFinishTime(jsonObject.getString("finishTime"));
						advertisementInfo.setShow(false);
						adSystem.getInstance().addAdInfo(advertisementInfo);
					}else{
						adInfoAtPosition4.setAdPosition(String.valueOf(4));
						adInfoAtPosition4.setAdId(jsonObject.getString("ad_id"));
						adInfoAtPosition4.setAdName(jsonObject.getString("ad_name"));
						adInfoAtPosition4.setAdType(jsonObject.getString("ad_type"));
						adInfoAtPosition4.setAdUrl(jsonObject.getString("ad_link"));
						adInfoAtPosition4.setAdLogoUrl(jsonObject.getString("ad_logo"));
						adInfoAtPosition4.setAdFileSize(jsonObject.getString("ad_size"));
						adInfoAtPosition4.setStartTime(jsonObject.getString("startTime"));
						adInfoAtPosition4.setFinishTime(jsonObject.getString("finishTime"));
						adInfoAtPosition4.setShow(true);
					}
					break;
				case 5:
					AdvertisementInfo adInfoAtPosition5 = adSystem.getInstance().getAdInfoAtPosition(5);
					if (adInfoAtPosition5 == null) {
						AdvertisementInfo advertisementInfo = new AdvertisementInfo();
						advertisementInfo.setAdPosition(String.valueOf(5));
						advertisementInfo.setAdId(jsonObject.getString("ad_id"));
						advertisementInfo.setAdName(jsonObject.getString("ad_name"));
						advertisementInfo.setAdType(jsonObject.getString("ad_type"));
						advertisementInfo.setAdUrl(jsonObject.getString("ad_link"));
						advertisementInfo.setAdLogoUrl(jsonObject.getString("ad_logo"));
						advertisementInfo.setAdFileSize(jsonObject.getString("ad_size"));
						advertisementInfo.setStartTime(jsonObject.getString("startTime"));
						advertisementInfo.setFinishTime(jsonObject.getString("finishTime"));
						advertisementInfo.setShow(false);
						adSystem.getInstance().addAdInfo(advertisementInfo);
					}else{
						adInfoAtPosition5.setAdPosition(String.valueOf(5));
						adInfoAtPosition5.setAdId(jsonObject.getString("ad_id"));
						adInfoAtPosition5.setAdName(jsonObject.getString("ad_name"));
						adInfoAtPosition5.setAdType(jsonObject.getString("ad_type"));
						adInfoAtPosition5.setAdUrl(jsonObject.getString("ad_link"));
						adInfoAtPosition5.setAdLogoUrl(jsonObject.getString("ad_logo"));
						adInfoAtPosition5.setAdFileSize(jsonObject.getString("ad_size"));
						adInfoAtPosition5.setStartTime(jsonObject.getString("startTime"));
						adInfoAtPosition5.setFinishTime(jsonObject.getString("finishTime"));
						adInfoAtPosition5.setShow(true);
					}
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			// A missing key or malformed element ends the loop here. Elements handled before it
			// keep their updates.
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the server for the common control switch. A failure is ignored, and the app flag and
	 * stored preference are written only when a reply parses.
	 */
	private void commonControllerSwitchTask() {
		String url = "http://app.example/ver-app_version?type=3"+CommonUtils.getPublicArgs(this);
		OkHttpClientManager.getInstance().getAsyn(url, new OkHttpClientManager.StringCallback(){

			@Override
			public void onFailure(Request request, IOException e) {
				
			}

			@Override
			public void onResponse(String response) {
				if (TextUtils.isEmpty(response)) {
					return;
				}
				// Either brace is enough to try parsing, so a reply that only starts or only ends
				// with one still reaches the JSON parser.
				if (response.startsWith("{") || response.endsWith("}")) {
					LogUtils.debug("COMMON_CONTROL_SWITCH="+response);
					ResultBean resultBean = JsonUtils.fromJson(response, ResultBean.class);
					BookApp app = ((BookApp) (getApplication()));
					if (resultBean!=null) {
						// Code "1" turns the new module on (closed = false); any other code,
						// including "0", turns it off.
						if (resultBean.getCode().equals("1")){//true 为关闭
							app.setCloseNewInShuba(false);
							MySharedPreferences.getMySharedPreferences(LoadingActivity.this).setValue("SHUBA_CLOSED_NEW_MODULE", "false");
						}else{
							app.setCloseNewInShuba(true);
							MySharedPreferences.getMySharedPreferences(LoadingActivity.this).setValue("SHUBA_CLOSED_NEW_MODULE", "true");
						}
					}
				}
				
			}
		});
	}
	/**
	 * Seeds a fixed free book for the current user, or for uid "0" when nobody is signed in. The
	 * book row and the user-book link are each inserted only if absent, so calling this again adds
	 * nothing.
	 */
	public void addFreeBook() {
		String id = "0";
		if (BookApp.getCurrentUser()!=null) {
			id = BookApp.getCurrentUser().getUid();
		}
		BFBook book = new BFBook();
		book.setArticleid("99999999");
		book.setTitle("免费秘籍");
		book.setUid(id);//用户id
		// Opens an adapter if none exists, so the method also works when called before onCreate
		// has opened one.
		if (dbAdapter == null) {//初始化dbadapter
			dbAdapter = new DBAdapter(this);
			dbAdapter.open();
		}
		if (!dbAdapter.exitBookBF(book.getArticleid())) {//是否存在这本书
			if (book != null) {
				dbAdapter.insertBook(book);
				if (!dbAdapter.exitBookGx(book.getArticleid(), id)) {//是否有这本书
					// The link row is written with 0 as its third value.
					dbAdapter.insertGx(book.getArticleid(), id, 0);
				}
			}
		}
	}
	
	/**
	 * Compares today's date and the stored stamp as yyyyMMdd numbers, so a stored day one day
	 * behind makes dat1 at least 1 larger. An empty or non-numeric stored stamp makes parseLong
	 * throw.
	 */
	private void aotoLogin(){
    	 SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    	 Date d2 = new Date(); 
    	 String stime = LocalStore.getStime(this);
    	 long dat1 = Long.parseLong(format.format(d2));
    	 long dat2 = Long.parseLong(stime);
		// A new day or the first load starts full auto-login with the handler. Otherwise only the
		// lighter task runs, and only for a user who is already signed in.
		if (dat1>dat2 || LocalStore.getfirstload(this).equals("0")) {
			autologinThread = new AotoLoginThread(LoadingActivity.this, handler);//开启自动登陆线程
	    	autologinThread.start();
       }else{
    	   if (BookApp.getCurrentUser()!=null) {
    		   new LoginHuanXinTask(this, BookApp.getCurrentUser().getUid(), BookApp.getCurrentUser().getToken(), false, null).execute();
		}
       }
	}
}
