/*
 * Loads one page of forum posts of a chosen kind on a background thread and posts the parsed posts
 * to a Handler, using a local table as a cache for the hot and newest lists. The constructor opens
 * a DBAdapter and wraps it in a DiscoverTable. run builds an endpoint from type, then uses
 * isFromDiscover and loadType to decide whether to read the cached JSON, fetch from the network,
 * or fetch and store. Hot pages are stored under the key "hottheme" and newest pages under
 * "newtest". The JSON is parsed into DiscoverBean objects and sent as message 999 with the page
 * count in arg1, or as 333 with an error text when no JSON was obtained. Some paths return early
 * with no message, for example when offline.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.db.DiscoverTable;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛列表加载
 *
 */
public class DiscoverListThread extends Thread {
    public static int HOT_ARTICLE = 1;// 热门
    public static int LIVE_ARTICLE = 4;// 直播
    public static int MY_CLLLECTION_ARTICLE = 3;// 我的收藏
    public static int NEWEST_ARTICLE = 5;// 最新
    public static int MY_ARTICLE = 2;// 我的文章
    /**
     * loadType values that change how the cache is used; any other value takes the plain
     * fetch-and-insert path in run.
     */
    public static int IS_REFRESH = 6;
    public static int IS_INIT = 7;
    private Handler handler;
    private Activity act;
    private ArrayList<DiscoverBean> list = new ArrayList<DiscoverBean>();
    private int page;
    private int size;
    private int type;
    /**
     * Stays 0 unless the response carries a non-empty page_count.
     */
    private int pageCount;// 总页数
    private String user;// 用户ID
    private boolean isFromDiscover;
    private int loadType;// 刷新方式
    /**
     * Holds raw response JSON keyed by list name; only the hot and newest types read or write it.
     */
    private DiscoverTable sTable;
    private DBAdapter dbAdapter;

    /**
     * user is taken from the logged-in user when one exists and is otherwise left null.
     */
    public DiscoverListThread(Activity act, Handler handler, int page,
                              int size, int type, int loadType, boolean isFromDiscover) {
        super();
        this.act = act;
        this.handler = handler;
        this.page = page;
        this.size = size;
        this.type = type;
        this.loadType = loadType;
        this.isFromDiscover = isFromDiscover;
        // The database is opened here, on the thread that builds this object, before start() is
        // called.
        dbAdapter = new DBAdapter(act);
        dbAdapter.open();
        sTable = new DiscoverTable(act, dbAdapter.getDB());
        if (BookApp.getCurrentUser() != null) {
            user = BookApp.getCurrentUser().getUid();
        }
    }

    /**
     * Takes the user id from the caller instead of from the logged-in user; it is sent with
     * MY_ARTICLE requests.
     */
    public DiscoverListThread(Activity act, Handler handler, int page,
                              int size, int type, String user, int loadType, boolean isFromDiscover) {
        super();
        this.act = act;
        this.handler = handler;
        this.page = page;
        this.size = size;
        this.type = type;
        this.user = user;
        this.isFromDiscover = isFromDiscover;
        this.loadType = loadType;
        dbAdapter = new DBAdapter(act);
        dbAdapter.open();
        sTable = new DiscoverTable(act, dbAdapter.getDB());
    }

    @Override
    public void run() {
        String args = "";
        args += CommonUtils.getPublicArgs(act);
        String is_images = "&is_images=1";
        // type 1热门 2我的 3收藏帖子
        String url = null;
        // Only types 1, 2, 3 and 5 build a URL; LIVE_ARTICLE and unknown types leave url null.
        if (type == HOT_ARTICLE) {
            url = "http://app.novel.example/" + "posts-hot_top?" + "page=" + page
                    + "&pageSize=" + size + "&appid=" + "1" + is_images + args;
        } else if (type == MY_ARTICLE) {
            url = "http://app.novel.example/" + "posts-my_posts?" + "page=" + page
                    + "&pageSize=" + size + "&appid=" + "1" + "&user=" + user + is_images + args;
        } else if (type == MY_CLLLECTION_ARTICLE) {
            // Collection requests always use the logged-in user, replacing any user passed in, and
            // send appid 3 where the other endpoints send 1.
            user = BookApp.getCurrentUser().getUid();
            url = "http://app.novel.example/" + "posts-my_islove_posts?" + "page="
                    + page + "&pageSize=" + size + "&appid=" + "3" + "&from=" + user + is_images + args;
        } else if (type == LIVE_ARTICLE) {
            url = null;
        } else if (type == NEWEST_ARTICLE) {
            url = "http://app.novel.example/" + "posts-top?" + "page=" + page
                    + "&pageSize=" + size + "&appid=" + "1" + is_images + args;
        }
        JSONObject jsonObject = null;
        if (isFromDiscover) {
            // Refresh reads only the network: when offline or when the response is null, run
            // returns without notifying the Handler. A good response replaces the cached entry,
            // updating it when one exists and inserting it otherwise.
            if (loadType == IS_REFRESH) {
                if (NetUtils.checkNet().equals(NetType.TYPE_NONE))
                    return;
                jsonObject = HttpImpl.ParseJson(url, "gb2312");
                if (jsonObject == null)
                    return;
                if (type == HOT_ARTICLE) {
                    if (!TextUtils.isEmpty(sTable.selectRecord("hottheme"))) {
                        sTable.updateRecord("hottheme", jsonObject.toString());
                    } else {
                        sTable.insert("hottheme", jsonObject.toString());
                    }
                } else if (type == NEWEST_ARTICLE) {
                    if (!TextUtils.isEmpty(sTable.selectRecord("newtest"))) {
                        sTable.updateRecord("newtest", jsonObject.toString());
                    } else {
                        sTable.insert("newtest", jsonObject.toString());
                    }
                }
            } else if (loadType == IS_INIT) {
                // Init prefers the cache. For example, a stored "hottheme" entry is parsed and
                // used without any network call. The network is tried only when that entry is
                // empty, and a result is then inserted. For types other than hot and newest,
                // jsonObject stays null here and the Handler gets 333.
                try {
                    if (type == HOT_ARTICLE) {
                        if (!TextUtils.isEmpty(sTable.selectRecord("hottheme"))) {
                            jsonObject = new JSONObject(sTable.selectRecord("hottheme"));
                        } else {
                            if (NetUtils.checkNet().equals(NetType.TYPE_NONE))
                                return;
                            jsonObject = HttpImpl.ParseJson(url, "gb2312");
                            if (jsonObject != null)
                                sTable.insert("hottheme", jsonObject.toString());
                        }
                    } else if (type == NEWEST_ARTICLE) {
                        if (!TextUtils.isEmpty(sTable.selectRecord("newtest"))) {
                            jsonObject = new JSONObject(sTable.selectRecord("newtest"));
                        } else {
                            if (NetUtils.checkNet().equals(NetType.TYPE_NONE))
                                return;
                            jsonObject = HttpImpl.ParseJson(url, "gb2312");
                            if (jsonObject != null)
                                sTable.insert("newtest", jsonObject.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other loadType fetches and inserts a new record, without the
                // update-or-insert check used on refresh.
                if (NetUtils.checkNet().equals(NetType.TYPE_NONE))
                    return;
                jsonObject = HttpImpl.ParseJson(url, "gb2312");
                if (jsonObject != null) {
                    if (type == HOT_ARTICLE) {
                        sTable.insert("hottheme", jsonObject.toString());
                    } else if (type == NEWEST_ARTICLE) {
                        sTable.insert("newtest", jsonObject.toString());
                    }
                }
            }
        } else {
            // Outside the discover screen the cache is never read, but hot and newest responses
            // are still inserted into it.
            if (NetUtils.checkNet().equals(NetType.TYPE_NONE))
                return;
            jsonObject = HttpImpl.ParseJson(url, "gb2312");
            if (jsonObject != null) {
                if (type == HOT_ARTICLE) {
                    sTable.insert("hottheme", jsonObject.toString());
                } else if (type == NEWEST_ARTICLE) {
                    sTable.insert("newtest", jsonObject.toString());
                }
            }
        }
        // Reaching the else branch means no JSON came from cache or network on a path that did not
        // return early.
        if (jsonObject != null) {
            try {
                String code = jsonObject.getString("code");
                // page_count is optional, while a missing "code" or "list" throws and sends
                // nothing.
                String page_count = jsonObject.optString("page_count");
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    DiscoverBean bean = new DiscoverBean();
                    bean.setContent(jsonObject2.optString("text"));
                    bean.setDragCount(jsonObject2.optString("zancount"));// 赞人数
                    bean.setGender((jsonObject2.optString("sex")));
                    // time is read as a number string, parsed to a long and formatted by
                    // CommonUtils.getTime; an empty value leaves the time unset.
                    if (!TextUtils.isEmpty(jsonObject2.optString("time"))) {
                        bean.setTime(CommonUtils.getTime(Long
                                .parseLong(jsonObject2.optString("time"))));
                    }
                    bean.setUserlogo(jsonObject2.optString("logo"));
                    bean.setTitle(jsonObject2.optString("title"));
                    bean.setId(jsonObject2.optString("id"));
                    bean.setPostdId(jsonObject2.optString("postsId"));
                    bean.setUserid(jsonObject2.optString("userid"));
                    bean.setUsername(jsonObject2.optString("nickname"));
                    bean.setNewImage(jsonObject2.optString("big_image"));
                    bean.setDescription(jsonObject2.optString(""));
                    bean.setLoveCount(jsonObject2.optString("islovecount"));// 收藏人数
                    bean.setHostmax(jsonObject2.optString("hostmax"));// 回复人数
                    bean.setUsermark(jsonObject2.optString("v"));// 徽章

                    // The multi-image fields are read only when is_images is exactly "1".
                    if(jsonObject2.has("is_images")&&!TextUtils.isEmpty(jsonObject2.getString("is_images"))&&jsonObject2.getString("is_images").equals("1")){
                        bean.setIsImages("1");
                        if(jsonObject2.has("new_image")){
                            JSONArray array = jsonObject2.getJSONArray("new_image");
                            StringBuilder builder = new StringBuilder();
                            for (int j = 0; j < array.length(); j++) {
                                builder.append(array.get(j) + "&");
                            }
                            // Drops the trailing "&": ["a","b"] builds "a&b&" and becomes "a&b".
                            // An empty array gives "" because Math.max keeps the end index at 0.
                            bean.setNewImages(builder.substring(0, Math.max(0, builder.length() - 1)));
                        }

                        if(jsonObject2.has("new_small_image")){
                            JSONArray array = jsonObject2.getJSONArray("new_small_image");
                            StringBuilder builder = new StringBuilder();
                            for (int j = 0; j < array.length(); j++) {
                                builder.append(array.get(j) + "&");
                            }
                            bean.setNewSmallImages(builder.substring(0, Math.max(0, builder.length() - 1)));
                        }
                    }

                    // The "image" and "small_image" arrays are copied into three-slot arrays; any
                    // slot not filled stays null.
                    JSONArray imageArray = jsonObject2.optJSONArray("image");
                    if (imageArray != null) {
                        String image[] = new String[3];
                        for (int j = 0; j < imageArray.length(); j++) {
                            image[j] = imageArray.optString(j);
                        }
                        JSONArray smallImageArray = jsonObject2
                                .optJSONArray("small_image");
                        String smallImages[] = new String[3];
                        for (int j = 0; j < smallImageArray.length(); j++) {
                            smallImages[j] = smallImageArray.optString(j);
                        }
                        bean.setImage(image);
                        bean.setSmallImages(smallImages);
                    }
                    // Posts without a userid are parsed but not added to the list.
                    if (!TextUtils.isEmpty(bean.getUserid()))
                        list.add(bean);

                    // 是否收藏
                    String isLove = jsonObject2.optString("islove");
                    // The bean is already in the list, so setting the collected flag here still
                    // changes the listed entry.
                    if (isLove != null) {
                        if ("1".equals(isLove)) {
                            bean.setLove(true);
                        } else {
                            bean.setLove(false);
                        }
                    }
                }
                if (!TextUtils.isEmpty(page_count)) {
                    pageCount = Integer.parseInt(page_count);
                }
                // Only code "1" is delivered; the page count rides in arg1 and the list in obj.
                if (code.equals("1")) {
                    Message message = Message.obtain();
                    message.what = 999;
                    message.obj = list;
                    message.arg1 = pageCount;
                    handler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Message message = Message.obtain();
            message.what = 333;
            // The error text comes from the app's string resources, so act must still be usable
            // here.
            message.obj = act.getResources().getString(R.string.network_err);
            handler.sendMessage(message);
        }
        // No Runnable target was given, so this call does nothing.
        super.run();
    }
}
