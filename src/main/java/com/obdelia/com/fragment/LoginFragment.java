/*
 * Renders the user-center screen: a guest sees third-party login icons, and a signed-in user sees
 * nickname, balances, avatar and account entries, with some buttons chosen by build channel.
 * onResume drives each refresh by starting UserInfoNewThread through getInfo; its result comes
 * back to the shared handler as message 10, which fills the views and caches profile values in
 * preferences. QQ sign-in runs the QQAuth login, then the QQ user-info call, then a background
 * request to the app server, and the outcome reaches the same handler as USERLOGIN or NETERR. The
 * avatar is cached on disk under one file name per uid, written by both the login and the
 * profile-refresh paths and read back in onResume.
 */
package com.obdelia.com.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.beans.UserCenterNewbean;
import com.obdelia.com.cn.activitys.AboutUsActivity;
import com.obdelia.com.cn.activitys.AccountsecurityActivity;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.cn.activitys.EditProfileActivity;
import com.obdelia.com.cn.activitys.GeneralActivity;
import com.obdelia.com.cn.activitys.InformationNoticeActivity;
import com.obdelia.com.cn.activitys.LoginActivity;
import com.obdelia.com.cn.activitys.MainActivity;
import com.obdelia.com.cn.activitys.MoreSetActivity;
import com.obdelia.com.cn.activitys.MyCollectionCenterActivity;
import com.obdelia.com.cn.activitys.MyaccountActivity;
import com.obdelia.com.cn.activitys.RechargeWayActivity;
import com.obdelia.com.cn.activitys.WeiXinloginActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.DownloadOffwallPlugService;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.listener.OnLoginListener;
import com.obdelia.com.threads.UserInfoNewThread;
import com.obdelia.com.utils.Blur;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MyBitMap;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.view.BadgeView;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.view.PullScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click itself by comparing the clicked view with fields assigned in initView, so a
 * view reacts only if it is both bound there and compared in onClick.
 */
public class LoginFragment extends Fragment implements View.OnClickListener,
        PullScrollView.OnTurnListener {
    private Button username;
    private Button mianfeimijiBtn;

    private Button chongzhiBtn;
    private Button dianquanBtn;
    private Button aboutUsBtn;
    private Button moreSetBtn;

    private Button freeMijiBtn;
    private Button qiandaoBtn;
    /**
     * Replaced by getInfo on each resume; message 10 reads its userinfo field, so that message
     * depends on this reference being the thread that produced it.
     */
    private UserInfoNewThread userInfoThread;

    private PullScrollView scrollView;
    private RelativeLayout userLayout;
    /**
     * Loading dialog opened when the QQ profile arrives; the handler closes it on NETEXPIRETIME,
     * NETERR and USERLOGIN.
     */
    private ProgressDialog progress;

    /**
     * Static so that ready() can check it without an instance; it is null until the QQ icon is
     * first tapped, and each tap assigns it again.
     */
    public static QQAuth mQQAuth; // qq授权相关对象
    private UserInfo mInfo; // 用户信息(qq)

    /**
     * Set from the "openid" field of the QQ login response in BaseUiListener; updateUserInfo sends
     * it as qqid and hashes it into the request signature.
     */
    private String openId;
    private ImageView qqLayout;
    private ImageView wechatlLayout;
    private ImageView twocloologinlayout;
    private String uid;
    private RelativeLayout wodezhanghuLayout;

    private TextView shuquan;
    private TextView money;
    private TextView textBaohuTextView;
    private CircleImageView photo;
    private ImageView messageImage;
    private ImageView isnew;
    private ImageView isBaohunImageView;
    private UserCenterNewbean userbean;
    private RelativeLayout zhanghuanquanLaoyut;
    private LinearLayout thirdLoginLayout;
    private LinearLayout zhanghuLayout;
    private String token;
    /**
     * Holds a drawable resource id set by judgeSex, not a gender code; it is the placeholder
     * avatar shown whenever no cached photo is available.
     */
    private int sex;
    private User user;
    /**
     * Analytics page name, started in onResume and ended in onPause, so both calls must use this
     * same string.
     */
    private final String mPageName = "LoginFragment";/* 统计页面名 */
    /**
     * Created only by setBadgeView; the ISNEW message uses it, so setBadgeView must run before
     * that message arrives.
     */
    private BadgeView badgeView;

    /**
     * Measured in onCreateView; screenWidth is what blurImage and doBlurImage pass to updateView.
     */
    private int screenHeigh;
    private int screenWidth;

    /**
     * File names for the cached blurred background and the cropped avatar handled by blurImage.
     */
    private static final String BLURRED_IMG_PATH = "blurred_image.cach";//高斯图
    private static final String CROP_IMG_PATH = "cropimage.cach";
    private Bitmap photobitmap = null;
    /**
     * Value of the host activity's "Tag" intent extra; after a successful login it decides between
     * finishing the host and opening MainActivity.
     */
    private String tag;

    private View line1;
    private View line0;
    private View line2;
    private RelativeLayout mainLayout;

    /**
     * Recycled in onDestroy together with bmpBlurred.
     */
    private Bitmap cropImgBitmap = null;

    /**
     * Applies a blurred background built from the cropped avatar, and only when a user is set and
     * both the icon file and the crop file exist. The blur is recomputed when no blurred file
     * exists yet or when EditProfileActivity reports a fresh avatar upload; otherwise the blurred
     * file already on disk is reused, and any exception while applying it is only logged.
     */
    private void blurImage(final Activity act, final File iconImage, final File blurredImage, final File cropImg, final View view) {
        if (user != null) {
            final String iconImgPath = iconImage.getPath();

            if (iconImage.exists()) {

                final String cropImgpath = cropImg.getPath();
                if (cropImg.exists()) {
                    if (!blurredImage.exists()) {

                        doBlurImage(act, blurredImage, iconImgPath, view, cropImgpath);
                    } else {
                        if (EditProfileActivity.uploadIconSuccessed) {
                            doBlurImage(act, blurredImage, iconImgPath, view, cropImgpath);
                        } else {
                            try {

                                String blurImgpath = blurredImage.getPath();
                                updateView(screenWidth, blurImgpath, view);
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }


                    }
                }
            }
        }
    }

    /**
     * Decoding, blurring with radius 15 and writing the file run on a new thread so the UI thread
     * is not blocked; only the view update is posted back with runOnUiThread, because views may
     * only be touched there. The file is stored before the post, so updateView decodes the new
     * result.
     */
    private void doBlurImage(final Activity act, final File blurredImage, final String imagePath, final View view, final String cropImgpath) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(cropImgpath, null);
                //高斯模糊
                Bitmap bitmaptamp = Blur.fastblur(act, bitmap, 15);
                Util.storeImage(bitmaptamp, blurredImage);
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            String blurImgpath = blurredImage.getPath();
                            updateView(screenWidth, blurImgpath, view);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Starts a profile fetch only when a current user exists, its uid is non-empty, the fragment
     * is attached and the network is available; the uid, token and stored login type go to the
     * thread, and its result comes back to handler as message 10.
     */
    private void getInfo() {
        if (BookApp.getCurrentUser() != null) {
            uid = BookApp.getCurrentUser().getUid();
            token = BookApp.getCurrentUser().getToken();
            int type = LocalStore.getLoginType(getActivity());
            if (getActivity() != null) {
                if (!TextUtils.isEmpty(uid)
                        && HttpComm.isNetworkAvalible(getActivity())) {
                    userInfoThread = new UserInfoNewThread(getActivity(), handler,
                            uid, token, type);
                    userInfoThread.start();
                }
            }
        }
    }

    /**
     * Binds the views of user_center_login and routes their clicks to onClick; it has to run
     * before any of these fields is used, which is why onCreateView calls it first.
     */
    private void initView(View view) {

        isBaohunImageView = (ImageView) view.findViewById(R.id.image_is_baohu);
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        userLayout = (RelativeLayout) view.findViewById(R.id.login_layout);

        line1 = (View) view.findViewById(R.id.line2);
        line0 = (View) view.findViewById(R.id.line0);
        line2 = (View) view.findViewById(R.id.line3);
        shuquan = (TextView) view.findViewById(R.id.text_shuquan);
        scrollView = (PullScrollView) view.findViewById(R.id.scrollview);
        money = (TextView) view.findViewById(R.id.text_dianquan);
        photo = (CircleImageView) view.findViewById(R.id.userhead);
        messageImage = (ImageView) view.findViewById(R.id.lingdang);
        isnew = (ImageView) view.findViewById(R.id.is_new);

        username = (Button) view.findViewById(R.id.login);
        qqLayout = (ImageView) view.findViewById(R.id.image_qq);
        wechatlLayout = (ImageView) view.findViewById(R.id.image_wechat);
        twocloologinlayout = (ImageView) view.findViewById(R.id.cloo_icon);

        thirdLoginLayout = (LinearLayout) view
                .findViewById(R.id.disanfangLogin);
        zhanghuLayout = (LinearLayout) view.findViewById(R.id.zhanghu_layout);

        zhanghuanquanLaoyut = (RelativeLayout) view
                .findViewById(R.id.zhanghuanquan_layout);
        wodezhanghuLayout = (RelativeLayout) view
                .findViewById(R.id.wodezhanghu_layout);
        textBaohuTextView = (TextView) view.findViewById(R.id.text_baohu);
        chongzhiBtn = (Button) view.findViewById(R.id.chongzhiBtn);
        dianquanBtn = (Button) view.findViewById(R.id.zhuandianquan_btn);
        baoyueBtn = (Button) view.findViewById(R.id.baoyueBtn);
        freeMijiBtn = (Button) view.findViewById(R.id.freemijiBtn);
        qiandaoBtn = (Button) view.findViewById(R.id.qiandaoBtn);
        aboutUsBtn = (Button) view.findViewById(R.id.aboutusBtn);
        moreSetBtn = (Button) view.findViewById(R.id.moresetBtn);
        mianfeimijiBtn = (Button) view.findViewById(R.id.mianfeimijiBtn);
        // Fixed background image for the user header area.
        userLayout.setBackgroundResource(R.drawable.user_bg);

        // 通知铃铛(设置)
        messageImage.setOnClickListener(this);

        mianfeimijiBtn.setOnClickListener(this);
        freeMijiBtn.setOnClickListener(this);
        dianquanBtn.setOnClickListener(this);
        baoyueBtn.setOnClickListener(this);
        chongzhiBtn.setOnClickListener(this);
        photo.setOnClickListener(this);
        username.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        wechatlLayout.setOnClickListener(this);
        twocloologinlayout.setOnClickListener(this);
        qiandaoBtn.setOnClickListener(this);
        aboutUsBtn.setOnClickListener(this);
        moreSetBtn.setOnClickListener(this);
        zhanghuanquanLaoyut.setOnClickListener(this);
        wodezhanghuLayout.setOnClickListener(this);

    }

    class NewClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            v.getContext();

        }

    }

    // 登录方法
    private void onClickLogin() {
        // A missing or expired QQ session starts a login with the "all" scope, and the listener's
        // doComplete then fetches the profile. With a valid session the tap logs out instead and
        // calls updateUserInfo, which does nothing unless the session is still valid.
        if (!mQQAuth.isSessionValid()) {
            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    updateUserInfo();
                }
            };
            mQQAuth.login(getActivity(), "all", listener);
        } else {
            mQQAuth.logout(getActivity());
            updateUserInfo();
        }
    }

    /**
     * 判断QQ登录是否有效并已获取openId
     */
    public static boolean ready(Context context) {
        // Returns false without a toast while no QQAuth instance exists; otherwise it returns true
        // only when the session is valid and an openId is known, and shows a short toast when
        // either is missing.
        boolean ready = false;
        if (null == mQQAuth) {
            return false;
        }
        ready = mQQAuth.isSessionValid()
                && mQQAuth.getQQToken().getOpenId() != null;
        if (!ready)
            Toast.makeText(context, "login and get openId first, please!",
                    Toast.LENGTH_SHORT).show();
        return ready;
    }

    /**
     * Base QQ callback: onComplete records the openid from the response and then passes the
     * response to doComplete, which subclasses override; the error and cancel callbacks have empty
     * bodies.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            try {
                // The response is re-parsed from its string form just to read "openid"; a missing
                // key throws JSONException, which is logged and leaves openId unchanged, and
                // doComplete still runs afterwards.
                JSONObject object = new JSONObject(response.toString());
                if (object != null) {
                    openId = object.getString("openid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Applies the day or night palette to the main layout, the three divider lines, the two
     * account rows and the scroll view; onResume calls it on every resume, so a theme change made
     * on another screen shows on return.
     */
    private void setDayOrNightMode() {
        CommonUtils.setWhiteBackgroundByDayOrNight(getActivity(), mainLayout);
        CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(getActivity(), line1);
        CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(getActivity(), line2);
        CommonUtils.setMoreSetFengexianBackgroundByDayOrNight(getActivity(), line0);


        CommonUtils.setItemBackgroundByDayOrNight(getActivity(), wodezhanghuLayout);
        CommonUtils.setItemBackgroundByDayOrNight(getActivity(), zhanghuanquanLaoyut);

        CommonUtils.setUserCenterWhiteBackgroundByDayOrNight(getActivity(), scrollView);

    }

    /**
     * Does nothing unless a valid QQ session exists. It asks the QQ SDK for the profile; on
     * success it shows a loading dialog, and a worker thread posts the profile to the app's QQ
     * login endpoint, because network calls cannot run on the UI thread, then reports the outcome
     * to handler.
     */
    private void updateUserInfo() {
        if (mQQAuth != null && mQQAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {

                    // Opened here in the SDK callback and closed by the handler once it receives
                    // USERLOGIN, NETERR or NETEXPIRETIME.
                    progress = ViewUtils.progressLoading(getActivity(),
                            "正在登录中...");
                    new Thread() {

                        @Override
                        public void run() {
                            JSONObject json = (JSONObject) response;
                            JSONObject resultjson = null;
                            // The server request is made only if the profile has "figureurl"; the
                            // avatar URL itself is read from "figureurl_qq_2". A JSONException
                            // from any missing key is reported as NETERR.
                            if (json.has("figureurl")) {
                                try {
                                    final String profileImgUrl = json
                                            .getString("figureurl_qq_2");
                                    String nickname = null;
                                    // The nickname is URL-encoded as GBK, matching the "gbk"
                                    // encoding used to read the server reply.
                                    try {
                                        nickname = URLEncoder.encode(
                                                json.getString("nickname"),
                                                "gbk");
                                    } catch (UnsupportedEncodingException e1) {

                                        e1.printStackTrace();
                                    }
                                    String sexStr = json.getString("gender");
                                    int sex = 0;
                                    // Gender mapping: "男" gives 0, and any other value, such as
                                    // "女", gives 1.
                                    if (sexStr != null) {
                                        if (sexStr.equals("男")) {
                                            sex = 0;
                                        } else {
                                            sex = 1;
                                        }
                                    }

                                    // The signature is the MD5 of openId followed by the literal
                                    // text "tokentoken"; for an openId of "ABC" the hashed input
                                    // is "ABCtokentoken".
                                    String strSign = openId + "token" + "token";
                                    String sign = Util.md5(strSign);
                                    // Query fields are appended in a fixed order, with aboutMe and
                                    // birthday left empty, and the shared public arguments from
                                    // CommonUtils come last.
                                    String apiUrl =
                                            "http://app.example/login-qq"
                                                    + "&profileImage="
                                                    + profileImgUrl
                                                    + "&nickname="
                                                    + nickname
                                                    + "&qqid=" + openId
                                                    + "&gender="
                                                    + sex
                                                    + "&aboutMe="
                                                    + "&birthday="
                                                    + "&sign=" + sign
                                                    + CommonUtils.getPublicArgs(getActivity());
                                    // A null result means the request or the parse failed and
                                    // becomes NETERR; otherwise userid, code, token and username
                                    // are required keys, while sex and expireTime fall back to
                                    // empty strings through optString.
                                    resultjson = HttpImpl.ParseJson(apiUrl,
                                            "gbk");
                                    if (resultjson != null) {
                                        final String cloo_id = resultjson
                                                .getString("userid");
                                        User user = new User();
                                        user.setUid(cloo_id);
                                        user.setCode(resultjson
                                                .getString("code"));
                                        user.setToken(resultjson
                                                .getString("token"));
                                        user.setUsername(resultjson
                                                .getString("username"));
                                        user.setSex(resultjson.optString(
                                                "sex"));
                                        user.setExpire_time(resultjson.optString("expireTime"));
                                        user.setLogo(profileImgUrl);
                                        // The avatar download and save run on their own thread, so
                                        // the login handling below does not wait for them; the
                                        // file name, uid plus "_2clooicon.cach", is the one
                                        // onResume and message 10 also use, so uid "42" gives
                                        // "42_2clooicon.cach".
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {

                                                Bitmap bitmap = HttpImpl.downLoadImage(profileImgUrl);

                                                Util.savePhotoToSd(
                                                        bitmap,
                                                        Constants.OBDELIA_USER_ICON_IMGCACHE,
                                                        new StringBuilder().append(user.getUid()).append("_").append("2clooicon.cach").toString());

                                            }
                                        }).start();

                                        // Success stores the uid with the QQ login type, sets
                                        // login type 2, sets the app-wide current user and sends
                                        // USERLOGIN; server codes "2", "3" and "4" map to the
                                        // handler codes with the same numbers.
                                        if (user != null && User.LOGIN_SUCCESS.equals(user
                                                .getCode())) {
                                            CommonUtils.saveLoginStatus(getActivity(),
                                                    user.getUid(), Constants.LoginType.qq);
                                            LocalStore.setLoginType(getActivity(),
                                                    2);
                                            BookApp.setUser(user);

                                            MySharedPreferences.getMySharedPreferences(getActivity()).setValue("app_type","2");
                                            handler.sendEmptyMessage(USERLOGIN);
                                        } else if ("2".equals(user.getCode())) {
                                            handler.sendEmptyMessage(LOGIN_PASSWORD_ERR);
                                        } else if ("3".equals(user.getCode())) {
                                            handler.sendEmptyMessage(USERNAME_NOEXIST);
                                        } else if ("4".equals(user.getCode())) {
                                            handler.sendEmptyMessage(USER_NOTEXIST);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(NETERR);
                                    }
                                } catch (JSONException e) {
                                    handler.sendEmptyMessage(NETERR);
                                }
                            }
                        }
                    }.start();
                }

                @Override
                public void onCancel() {
                }
            };
            mInfo = new UserInfo(getActivity(), mQQAuth.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflates the layout, binds the views and makes userLayout the pull header of the scroll
        // view; values that need the activity (the "Tag" extra, the placeholder avatar and the
        // screen size) are read only while attached.
        View view = inflater.inflate(R.layout.user_center_login, container,
                false);
        // 初始化视图
        initView(view);
        scrollView.setOnTurnListener(this);
        scrollView.setHeader(userLayout);

        if (getActivity() != null) {
            tag = getActivity().getIntent().getStringExtra("Tag");
            judgeSex();
            screenWidth = Util.getScreenWidth(getActivity());
            screenHeigh = Util.getScreenHeigh(getActivity());
        }

        return view;
    }

    /**
     * Writes the placeholder avatar resource into sex from the stored user sex; both branches
     * select usercentericon_nan.
     */
    public void judgeSex() {
        sex = 0;

        if (LocalStore.getUserSex(getActivity()) == 2) {
            sex = R.drawable.usercentericon_nan;
        } else {
            sex = R.drawable.usercentericon_nan;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Message codes for handler: 2, 3 and 4 mirror the server's login result codes, ISNEW carries
     * the unread flag, and NETEXPIRETIME reports an expired session.
     */
    private static final int USERLOGIN = 1;

    private static final int NETERR = 0;
    private static final int USER_NOTEXIST = 4;
    private static final int LOGIN_PASSWORD_ERR = 2;
    private static final int USERNAME_NOEXIST = 3;
    private static final int ISNEW = 888;

    private static final int NETEXPIRETIME = 4000; // 用户收到session过期通知

    /**
     * Most recent blurred background, reassigned by updateView and recycled in onDestroy.
     */
    Bitmap bmpBlurred = null;

    /**
     * Created together with the fragment, so it is bound to the looper of the thread that builds
     * it, the UI thread in normal use; worker threads in this class reach the views only through
     * it. Pending messages are cleared in onDestroy.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NETEXPIRETIME:
                    if (progress != null && progress.isShowing()) {
                        progress.cancel();
                    }
                    // Expired session: after closing the dialog it shows a toast and opens
                    // LoginActivity.
                    Toast.makeText(getActivity(), "登录状态已过期，请重新登录。", Toast.LENGTH_SHORT)
                            .show();
                    Intent eintent = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(eintent);
                    break;
                case NETERR:
                    if (progress != null && progress.isShowing()) {
                        progress.cancel();
                    }
                    // The toast is shown only while attached, since getActivity returns null after
                    // detach.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                case USERLOGIN:
                    BookApp.isInit = false;
                    Constants.isModifyInfo = true;
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    // Hosts opened from reading, feedback, detail, recharge or sign-in screens
                    // pass one of these tags and are simply finished, returning the user there;
                    // any other tag, or none, shows a toast and opens MainActivity on the
                    // user-center tab.
                    if (!TextUtils.isEmpty(tag) && ("LOGINTAG".equals(tag) || "Readbook".equals(tag) || "ReadbookDown".equals(tag) || "FeedbackActivity".equals(tag)
                            || "BaseReadBook".equals(tag) || "NovelDetailedActivity".equals(tag) || "BfMLActivity".equals(tag) || "RECHARGE".equals(tag) || "SignInActivity".equals(tag))) {
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT)
                                .show();
                        Intent jintent = new Intent(getActivity(), MainActivity.class);
                        jintent.putExtra("id",R.id.main_usercenter);
                        startActivity(jintent);
                    }

                    LocalStore.getFirstLogin(getActivity());
                    break;
                case ISNEW:
                    // This local tag hides the field of the same name; "1" shows the badge with
                    // the count in arg1, "0" hides it, and any other value leaves the badge as it
                    // is.
                    String tag = (String) msg.obj;
                    if ("1".equals(tag)) {
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setBadgeCount(msg.arg1);
                    } else if ("0".equals(tag)) {
                        badgeView.setVisibility(View.GONE);
                    }
                    break;
                case 10:
                    // Message 10 carries no payload; the data is read from the thread started by
                    // getInfo, and nothing changes when it holds null.
                    userbean = userInfoThread.userinfo;
                    if (userbean != null) {
                        username.setText(userbean.getNickname());
                        String mobile = userbean.getMobile();
                        String email = userbean.getEmail();

                        // The unprotected-account hint is shown only when there is neither a
                        // mobile longer than 10 characters nor an email longer than 2; an
                        // 11-character mobile on its own is enough to keep it from being shown
                        // here.
                        if (((mobile == null || mobile.length() <= 10) && (email == null || email
                                .length() <= 2))) {
                            textBaohuTextView.setVisibility(View.VISIBLE);
                            isBaohunImageView.setVisibility(View.VISIBLE);
                        }

                        money.setText(userbean.getYuedubi_count() + "点券  ");

                        shuquan.setText(userbean.getShuquan_count() + "书券  ");

                        // The logo URL and the two privacy settings are cached in preferences
                        // under per-uid keys, such as "logo_42" for uid "42".
                        MySharedPreferences.getMySharedPreferences(getActivity()).setValue("logo_" + BookApp.getCurrentUser().getUid(), userbean.getLogoUrl());
                        MySharedPreferences.getMySharedPreferences(getActivity()).setValue("private_chat_set_" + BookApp.getCurrentUser().getUid(), userbean.getPrivate_chat_set());
                        MySharedPreferences.getMySharedPreferences(getActivity()).setValue("person_data_set_" + BookApp.getCurrentUser().getUid(), userbean.getPerson_data_set());

                        // Same cache file name that the QQ login writes and onResume reads.
                        final String fileName =
                                new StringBuilder().append(uid).append("_").append("2clooicon.cach").toString();
                        final File file = new File(Constants.OBDELIA_USER_ICON_IMGCACHE, fileName);
                        // Loading the drawable can throw IOException, so it runs on a worker
                        // thread; setting the image and saving the bitmap are posted back through
                        // handler. With no drawable, the placeholder resource in sex is shown.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    final Drawable d = Util.getDrawableFromCache(
                                            getActivity(), userbean.getLogoUrl());
                                    if (d == null) {

                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                photo.setImageResource(sex);
                                            }
                                        });
                                    } else {
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {

                                                photo.setImageDrawable(d);

                                                photobitmap = Util.DrawableToBitmap(d);

                                                Util.savePhotoToSd(photobitmap,
                                                        Constants.OBDELIA_USER_ICON_IMGCACHE, fileName);

                                            }
                                        });
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    break;

            }
        }

    };
    private Button baoyueBtn;
    private Button qhPhoneBtn;
    public static final String QIHOO_PHONE = "http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box";

    /**
     * Ends the analytics page started in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        // Runs on every resume: a new profile fetch starts, the theme is reapplied, and user is
        // read again from BookApp so that a login or logout on another screen is reflected here.
        getInfo();
        setDayOrNightMode();
        user = BookApp.getCurrentUser();
        // For the listed build channels, read from the R.string.channel resource, the offer-wall
        // button is hidden and freeMijiBtn is shown, with mianfeimijiBtn shown only to guests;
        // other channels show the offer-wall and mianfeimiji buttons and hide freeMijiBtn.
        if (getActivity().getResources().getString(R.string.channel).equals("oppo") || getActivity().getResources().getString(R.string.channel).equals("az") || getActivity().getResources().getString(R.string.channel).equals("91")
                || getActivity().getResources().getString(R.string.channel).equals("ydmm") || getActivity().getResources().getString(R.string.channel).equals("anzhi") || getActivity().getResources().getString(R.string.channel).equals("baidu")
                || getActivity().getResources().getString(R.string.channel).equals("bdhl")) {
            dianquanBtn.setVisibility(View.GONE);
            freeMijiBtn.setVisibility(View.VISIBLE);
            if (user != null) {
                mianfeimijiBtn.setVisibility(View.GONE);
            } else {
                mianfeimijiBtn.setVisibility(View.VISIBLE);
            }
        } else {
            dianquanBtn.setVisibility(View.VISIBLE);
            mianfeimijiBtn.setVisibility(View.VISIBLE);
            freeMijiBtn.setVisibility(View.GONE);
        }
        // Guests get the placeholder avatar with the account rows hidden; the "client" app type
        // shows the third-party login row, and otherwise only the QQ icon is hidden. A user whose
        // uid is empty matches neither branch, and the current layout stays as it is.
        if (user == null) {
            username.setText(getResources().getString(
                    R.string.user_center_unlogin));
            photo.setImageResource(sex);
            zhanghuanquanLaoyut.setVisibility(View.GONE);
            wodezhanghuLayout.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            zhanghuLayout.setVisibility(View.GONE);
            if (getActivity().getResources().getString(R.string.apptype)
                    .equals("client")) {
                thirdLoginLayout.setVisibility(View.VISIBLE);
            } else {
                qqLayout.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(user.getUid())) {
            zhanghuanquanLaoyut.setVisibility(View.VISIBLE);
            wodezhanghuLayout.setVisibility(View.VISIBLE);
            zhanghuLayout.setVisibility(View.VISIBLE);
            thirdLoginLayout.setVisibility(View.GONE);

            File file = new File(Constants.OBDELIA_USER_ICON_IMGCACHE,
                    new StringBuilder().append(user.getUid()).append("_").append("2clooicon.cach").toString());
            // With no cached avatar the placeholder is shown; otherwise the file is read through
            // the content resolver, and a read failure is logged and leaves a null drawable on the
            // view.
            if (!file.exists()) {
                photo.setImageResource(sex);
            } else {
                Drawable drawable = null;
                Uri uri = Uri.fromFile(file);
                try {
                    InputStream in = getActivity().getContentResolver().openInputStream(uri);
                    drawable = Drawable.createFromStream(in, null);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                photo.setImageDrawable(drawable);

            }
        }

        // super.onResume runs after the views are updated, followed by the analytics page start
        // that onPause ends.
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onClick(View v) {
        // Tapping the name or the avatar opens the login screen for guests and the collection
        // center for a signed-in user.
        if (v == username || v == photo) {
            if (user == null) {
                Intent backIntent = new Intent(getActivity(),
                        LoginActivity.class);
                startActivity(backIntent);
            } else {
                Intent intent = new Intent(getActivity(),
                        MyCollectionCenterActivity.class);
                startActivity(intent);
            }

        } else if (v == qqLayout) {
            // 得到实例
            mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getActivity());
            onClickLogin();
        } else if (v == wechatlLayout) {
            weChatLogin();
        } else if (v == twocloologinlayout) {
            Intent jintent = new Intent(getActivity(), LoginActivity.class
            );
            startActivity(jintent);
        } else if (v == aboutUsBtn) {
            Intent jintent = new Intent(getActivity(), AboutUsActivity.class
            );
            startActivity(jintent);
        } else if (v == qiandaoBtn) {
            MobclickAgent.onEvent(getActivity(), "usercenter_sign");
            // Sign-in needs a user with a uid; guests are sent to login with the "LOGINTAG" tag
            // instead.
            if (user != null && !TextUtils.isEmpty(user.getUid())) {
                CommonUtils.goSignIn(getActivity());
            } else {
                CommonUtils.goToLogin(getActivity(), "LOGINTAG");
            }
        } else if (v == moreSetBtn) {
            Intent jintent = new Intent(getActivity(), MoreSetActivity.class
            );
            startActivity(jintent);
        } else if (v == dianquanBtn) {
            //点券墙
            MobclickAgent.onEvent(getActivity(), "offerwall");
            // Launches the separate ad-wall app by explicit component, passing the uid, the token,
            // the last stored points of each offer SDK, the app version code and the public
            // arguments. Users without a uid or token only get a toast.
            Intent offIntent = new Intent();
            //指定包名
            offIntent
                    .setComponent(new ComponentName("com.obdelia.AdWall",
                            "activities.MainActivity"));
            //Action
            offIntent.setAction(Intent.ACTION_MAIN);
            //点券墙逻辑
            if (BookApp.getCurrentUser() != null && !TextUtils.isEmpty(BookApp.getCurrentUser().getUid()) && !TextUtils.isEmpty(BookApp.getCurrentUser().getToken())) {
                offIntent.putExtra("userId",
                        BookApp.getCurrentUser().getUid());
                offIntent.putExtra("token", BookApp.getCurrentUser().getToken());
                offIntent.putExtra("YoumiLastPosints",
                        LocalStore.getYoumiPoints(getActivity()));
                offIntent.putExtra("WanpuLastPoints",
                        LocalStore.getWanpuPoints(getActivity()));
                offIntent.putExtra("DianleLastPoints",
                        LocalStore.getDianlePoints(getActivity()));
                offIntent.putExtra("DuomengLastPoints",
                        LocalStore.getDuomengSdkPoints(getActivity()));
                offIntent.putExtra("v",
                        CommonUtils.getAppVersionCode(getActivity()));
                offIntent.putExtra("params",
                        CommonUtils.getPublicArgs(getActivity()));
                // If the launch throws, which happens when the ad-wall app is not installed, the
                // fallback first looks for 2cloo_adwall.apk under 2cloo/plug on mounted external
                // storage and, if Util.isApkFile accepts it, opens the installer and returns.
                try {
                    getActivity().startActivity(offIntent);
                } catch (Exception e) {
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        File apkDirectory = new File(Environment.getExternalStorageDirectory(), "2cloo/plug");
                        if (apkDirectory.exists()) {
                            File apkFile = new File(apkDirectory.getAbsolutePath(), "2cloo_adwall.apk");
                            if (apkFile.exists()) {
                                boolean isApkFile = Util.isApkFile(getActivity(), apkDirectory.getAbsolutePath(), "2cloo_adwall.apk");
                                if (isApkFile) {
                                    Uri uri = Uri.fromFile(apkFile);
                                    Intent installPlug = new Intent(Intent.ACTION_VIEW);
                                    installPlug.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    installPlug.setDataAndType(uri, "application/vnd.android.package-archive");
                                    getActivity().startActivity(installPlug);
                                    return;
                                }
                            }
                        }
                    }
                    // With no usable local APK and a network connection, the download service is
                    // started; its static isRunning flag is set before startService, so further
                    // taps while it is set start nothing new.
                    if (CommonUtils.isNetWorkAvailable(getActivity())) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DownloadOffwallPlugService.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "http://downloads.example/adwall.apk");
                        bundle.putInt("show", 1);
                        bundle.putInt("ID", 5000);
                        intent.putExtras(bundle);
                        if (!DownloadOffwallPlugService.isRunning) {
                            DownloadOffwallPlugService.isRunning = true;
                            getActivity().startService(intent);
                            Toast.makeText(getActivity(), "插件下载中...", Toast.LENGTH_SHORT).show();

                        }

                    }

                }
            } else {//无登录情况
                ViewUtils.toastOnUI(getActivity(), "用户名为空，请登录！", Toast.LENGTH_SHORT);

            }

        } else if (v == baoyueBtn) {
            MobclickAgent.onEvent(getActivity(), "usercenter_baoyue");
            // Stores "newflag" as "1" on every tap, before the login check.
            MySharedPreferences.getMySharedPreferences(getActivity()).setValue("newflag", "1");
            if (user != null && !TextUtils.isEmpty(user.getUid())) {
                CommonUtils.goBaoyue(getActivity());
            } else {
                CommonUtils.goToLogin(getActivity(), "LOGINTAG");
            }


        } else if (v == wodezhanghuLayout) {
            Intent jintent = new Intent(getActivity(), MyaccountActivity.class
            );
            startActivity(jintent);
        } else if (v == chongzhiBtn) {
            MobclickAgent.onEvent(getActivity(), "usercenter_recharge");
            // Recharge needs a current user with a non-null uid; otherwise login opens with an
            // empty tag.
            if (BookApp.getCurrentUser() != null && BookApp.getCurrentUser().getUid() != null) {
                Intent recIntent = new Intent(
                        getActivity(), RechargeWayActivity.class
                );
                startActivity(recIntent);
            } else {
                CommonUtils.goToLogin(getActivity(), "");

            }
        } else if (v == zhanghuanquanLaoyut) {
            Intent jintent = new Intent(getActivity(), AccountsecurityActivity.class
            );
            startActivity(jintent);
        } else if (v == messageImage) {
            MobclickAgent.onEvent(getActivity(), "information_usercenter");
            // The notice screen needs only a current user; the uid is not checked here.
            if (BookApp.getCurrentUser() != null) {
                Intent jintent = new Intent(getActivity(),
                        InformationNoticeActivity.class);
                startActivity(jintent);
            } else {
                CommonUtils.goToLogin(getActivity(), "LOGINTAG");
            }
        } else if (v == mianfeimijiBtn || v == freeMijiBtn) {
            MobclickAgent.onEvent(getActivity(), "mianfei_miji");
            // Opens GeneralActivity on the free-guide store page, with the public arguments
            // appended, the title set and "from" set to "push".
            Intent jintent = new Intent(getActivity(), GeneralActivity.class);
            jintent.putExtra("url", "http" +
                    "://app.example/store-sort_fire_xbox"
                    + CommonUtils
                    .getPublicArgs(getActivity()));
            jintent.putExtra("title", "免费秘籍");
            jintent.putExtra("from", "push");
            startActivity(jintent);
        }
        else if (v == qhPhoneBtn) {
            // Opens QIHOO_PHONE with ACTION_VIEW when a network type is present; otherwise it
            // shows the network error toast.
            if (NetUtils.checkNet().equals(
                    NetType.TYPE_NONE)) {
                ViewUtils.toastOnUI(getActivity(), getActivity().getResources()
                        .getString(R.string.network_err), Toast.LENGTH_SHORT);
            } else {

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(QIHOO_PHONE));
                getActivity().startActivity(intent);
            }
        }
    }

    private void weChatLogin() {
        // Shows the WeiXinloginActivity window over the host activity; its listener returns true
        // for every sign-in.
        WeiXinloginActivity loginWindow = new WeiXinloginActivity();
        loginWindow.setOnLoginListener(new OnLoginListener() {

            @Override
            public boolean onSignin(String account, HashMap<String, Object> data) {
                return true;
            }
        });
        loginWindow.show(getActivity());
    }

    @Override
    public void onDestroy() {
        // Recycles both cached bitmaps and drops the messages and runnables already queued on
        // handler, so they do not touch the views of a destroyed fragment.
        super.onDestroy();
        Util.recycleBitmap(bmpBlurred);
        Util.recycleBitmap(cropImgBitmap);
        handler.removeCallbacksAndMessages(null);
    }

    // 将模糊后的图片设为背景显示
    private void updateView(int width, String blurredImgPath, View view) {
        // Decodes the blurred file, rescales it through MyBitMap with factor 10.0 and FIT_XY, and
        // sets it as the view's background; bmpBlurred keeps the result so onDestroy can recycle
        // it.
        bmpBlurred = BitmapFactory.decodeFile(blurredImgPath);
        MyBitMap mybitmap = new MyBitMap();
        bmpBlurred = mybitmap.createBMScaleBitmap(bmpBlurred, 10.0,
                ImageView.ScaleType.FIT_XY);
        BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bmpBlurred);
        view.setBackgroundDrawable(bmpDraw);
    }

    @Override
    public void onTurn() {
    }

    /**
     * Creates the badge anchored to the top-right of the target view; it must be called before an
     * ISNEW message is handled.
     */
    public void setBadgeView(View targetView) {
        badgeView = new BadgeView(getActivity());
        badgeView.setTargetView(targetView);
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
    }
}
