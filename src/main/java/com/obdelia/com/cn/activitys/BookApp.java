/*
 * Keeps process-wide state for the app as an Application subclass: static flags, the IM helper,
 * the custom typeface, and the current user and guide language, which are cached in memory and
 * backed by LocalStore. onCreate publishes the application context through the static bookapp
 * before the IM helper and typeface are set up, then starts AdSystem. The contact list and IM
 * credentials are not stored here; each accessor forwards to hxSDKHelper. exitApp asks for a
 * second back press within two seconds before it resets flags and caches and closes activities.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.obdelia.base.common.CommonApp;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.HCData;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.task.GuideLanguageTask;
import com.obdelia.com.threads.AdSystem;
import com.obdelia.com.utils.TextTypeFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookApp extends CommonApp {

	/**
	 * Volatile so that a write from one thread is seen by reads on other threads without locking.
	 */
	public static volatile boolean isInit = false;// 保证线程安全

	/**
	 * 是否动态显示发现界面   true-屏蔽和显示 false-保持和原来一样
	 */
	public static volatile boolean isControlDiscover = false;// 保证线程安全
	
	
	// 表示当前全局的User信息
	private static volatile User user;
	
	//导读1-语言2-自定义字体
	private static volatile GuideLanguageTask.GuideLanguage guide;
	
	public static Context bookapp;
	
	public static String currentUserNick ="";
	/**
	 * Created when the class loads and shared by every caller, so onCreate and the accessors below
	 * all work on this single helper.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	
	/**
	 * 自定义字体
	 */
	public static Typeface tf ;
	
	private static Dialog dialog = null;

	//退出程序
	private static long firstTime = 0;

	public final String PREF_USERNAME = "username";
	
	/**
	 * 是否提醒书城界面，角标的提醒， false不提醒,暂时默认不提醒
	 */
	private boolean isPopAtBookCityAboutBadge = false;
	/**
	 * 是否在书吧关闭新手提醒 false不关闭
	 */
	private boolean isCloseNewTabInShuba = false;
	/**
	 * 图片的地址集合，放大浏览时的数据交换
	 */
	public ArrayList<String> photoUrlList;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before the two calls below, because both receive bookapp as their
		// context.
		bookapp = applicationContext;
		//初始化IM
		hxSDKHelper.onInit(bookapp);

		//初始化自定义字体
		tf = TextTypeFactory.getTextType(bookapp);
	
		
		AdSystem.init(getApplicationContext());
		
	}

	protected EMEventListener eventListener = null;

	public Map<String, com.easemob.chatuidemo.domain.User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, com.easemob.chatuidemo.domain.User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}
	
	/**
	 * 退出登录,清空数据
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}
	
	// 表示当前会员列表信息
	public  List<User>  memberlist = null ;
	public List<User> getMemberlist() {
		return memberlist;
	}

	public void setMemberlist(List<User> memberlist) {
		this.memberlist = memberlist;
	}
	

    public String getUserUrl() {
		return userUrl;
	}

	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}


	public String userUrl;
	
	//是否正在下载广告apk
	private boolean isDownloadAdApkFileRunning;
	
	/**
	 * 
	 * 退出程序
	 * 
	 * @param activity
	 * 
	 */
	public static void exitApp(Activity activity) {
		long timeMillis = System.currentTimeMillis();

		// firstTime starts at 0, so the first press always shows the toast. Example: a press at
		// 10000 ms stores 10000; a press at 11500 gives 1500, which is not over 2000, so the app
		// exits; a press at 12500 gives 2500, so the toast shows again and 12500 is stored. A gap
		// of exactly 2000 counts as the second press.
		if (timeMillis - firstTime > 2000) {
			ViewUtils.toastOnUI(activity, "再按一次退出程序", Toast.LENGTH_SHORT);
			firstTime = timeMillis;
		} else {
			// The cast requires the manifest to use this class as the application.
			BookApp app = (BookApp) activity.getApplication();
			app.setPopAtBookCityAboutBadge(false);
			Constants.isCheckBFBook = false;//退出程序后，批发书籍检测标识设置为false
			Constants.isCheckUpInfo = false;//增加登录页面下不再检查版本的特权
			EditProfileActivity.uploadIconSuccessed = false;//重置头像上传成功标识
			AdSystem.getInstance().stop();
			LocalStore.setRechargeChannleDatas(activity, null);//推出程序后，删除充值渠道的缓存
			LocalStore.setLastRead(activity, 0);//推出程序后，删除上一次使用的阅读样式
			HCData.clearAll();//退出程序后，删除内存中的充值渠道缓存
			// Closing activities comes last, after every flag and cache above has been reset.
			CloseActivity.close();
		}
	}

	/**
	 * 设置中英文导读语言
	 * 
	 * @param guide
	 */
	public static void setGuide(GuideLanguageTask.GuideLanguage guide) {
		// A null guide is not written to storage; it is only cleared in memory, so the next
		// getGuide reloads the stored value.
		if (guide != null) {
			LocalStore.setGuide(getInstance(), guide);
		}
		BookApp.guide = guide;
	}
	
	/**
	 * 获取导读语言
	 * @return
	 */
	public static GuideLanguageTask.GuideLanguage getGuide() {
		// Loaded lazily: the first call after startup or after setGuide(null) reads LocalStore;
		// later calls reuse the cached value.
		if (guide == null) {
			guide = LocalStore.getGuide(getInstance());
		}
		return guide;
	}

	public static User getCurrentUser() {
		// While no user is cached, every call reads LocalStore again, so a user saved there is
		// picked up on the next call.
		if (user == null) {
			user = LocalStore.getCurLoginUser(getInstance());
		}

		return user;
	}

	public static void setUser(User u) {
		// As with the guide, null is kept only in memory and getCurrentUser will reload the stored
		// user. Use cleanUser to clear storage too.
		if (u != null) {
			LocalStore.setCurLoginUser(getInstance(), u);
		}
		user = u;
	}

	public static void cleanUser() {
		// Unlike setUser(null), this also writes null to storage, so the stored user is
		// overwritten as well as the cached one.
		LocalStore.setCurLoginUser(getInstance(), null);
		user = null;
	}

	public ArrayList<String> getPhotoUrlList() {
		return photoUrlList;
	}

	public void setPhotoUrlList(ArrayList<String> photoUrlList) {
		this.photoUrlList = photoUrlList;
	}
	

	public boolean isPopAtBookCityAboutBadge() {
		return isPopAtBookCityAboutBadge;
	}

	public void setPopAtBookCityAboutBadge(boolean isPopAtBookCityAboutBadge) {
		this.isPopAtBookCityAboutBadge = isPopAtBookCityAboutBadge;
	}


	public boolean isCloseNewInShuba() {
		return isCloseNewTabInShuba;
	}

	
	public void setCloseNewInShuba(boolean isCloseNewTabInShuba) {
		this.isCloseNewTabInShuba = isCloseNewTabInShuba;
	}

	private static void setFlagToDefault() {
	}

	/**
	 * These instance flags have no volatile or locking, unlike the static fields above.
	 */
	public boolean isDownloadAdApkFileRunning() {
		return isDownloadAdApkFileRunning;
	}

	public void setDownloadAdApkFileRunning(boolean isDownloadAdApkFileRunning) {
		this.isDownloadAdApkFileRunning = isDownloadAdApkFileRunning;
	}
	
}
