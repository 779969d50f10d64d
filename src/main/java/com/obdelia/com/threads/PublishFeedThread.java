/*
 * Publishes a post, with optional pictures, in the background and shows upload progress in a
 * status-bar notification. submit queues one job on a single-thread executor, so jobs run one at a
 * time in call order. Each job first broadcasts a local copy of the post with state 0 under action
 * "newFeed". For a new post it then re-encodes each picture into a JPEG cache file, uploads the
 * text fields and files as one multipart request, and broadcasts 1 on success or -1 on failure.
 * Callers can read the shared isRunning flag through getIsRunning.
 */
package com.obdelia.com.threads;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.obdelia.com.R;
import com.obdelia.com.beans.TrendsMsgBean;
import com.obdelia.com.cn.activitys.BookApp;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MultipartUtility;
import com.obdelia.com.utils.PictureUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishFeedThread {
	/**
	 * Created lazily by getInstance and kept in this static field, so the Activity from the first
	 * call stays referenced.
	 */
	private static PublishFeedThread instance = null;

	private String appname;

	private Activity mActivity;

	public static final String PICDIR = "cacheImg";

	private ExecutorService threadPool;

	private boolean isRunning;

	public static final String TAG = PublishFeedThread.class.getSimpleName();

	public static final int NOTIFACTIONID = 10000;

	/**
	 * The executor has one worker, so a second submit waits until the current upload ends.
	 */
	public PublishFeedThread(Activity context) {
		threadPool = Executors.newSingleThreadExecutor();
		mActivity = context;
		appname = CommonUtils.getAppName(context);
	}

	/**
	 * Later calls return the existing instance and ignore their argument, so every job uses the
	 * Activity from the first call.
	 */
	public static PublishFeedThread getInstance(Activity context) {
		if (instance == null) {
			instance = new PublishFeedThread(context);
		}
		return instance;
	}

	/**
	 * Set true when a job begins and false once its upload outcome has been handled.
	 */
	public boolean getIsRunning() {

		return isRunning;
	}

	/**
	 * 
	 * @param Uid
	 * @param title
	 * @param text
	 * @param localpicurls
	 * @param isResend
	 *            是否重发
	 */
	public void submit(final String Uid, final String title,
			final String text, final ArrayList<String> localpicurls,
			final boolean isResend) {
		// The job captures the final parameters. With isResend true, localpicurls already names
		// the files to send and is used as is; otherwise each path is decoded, rotated and
		// re-saved to the cache first.
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				isRunning = true;
				// 获取通知管理器对象
				long totalsize = 0;
				ArrayList<Long> lens = new ArrayList<Long>();
				NotificationManager nm = (NotificationManager) mActivity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The custom layout's progress bar runs from 0 to 100. Each nm.notify under
				// NOTIFACTIONID replaces the notification already shown rather than adding a new
				// one.
				Notification notification = new Notification(R.drawable.icon,
						appname, System.currentTimeMillis());// 创建一个Notification
				RemoteViews views = new RemoteViews(mActivity.getPackageName(),
						R.layout.notifaction_publish_feed);// 获取自定义View
				notification.contentView = views;

				views.setTextViewText(R.id.upload_progress_text, "发送中...");
				views.setProgressBar(R.id.upload_progress, 100, 0, false);// 设置进度条

				nm.notify(NOTIFACTIONID, notification);// 最后把这个notification加入到状态栏里面

				// new一个本地feed，先行显示
				TrendsMsgBean feed = new TrendsMsgBean();
				feed.setFeed_type(1);// 图片，轮话时，这个类型为2
				feed.setZhibotieUserid(BookApp.getCurrentUser().getUid());
				feed.setZhibotieTitle(title);
				feed.setZhibotieContent(text);
				feed.setIsImages("1");
				feed.setStatus("0");// 0显示，1不显示
				feed.setFeed_sort("1");// 原创
				// Paths are joined with '&' and the trailing separator is dropped, so [a.jpg,
				// b.jpg] gives "a.jpg&b.jpg". The size check guarantees there is a separator to
				// strip. The same local string fills every image field, so the early copy points
				// at device files.
				if (localpicurls.size() > 0) {

					StringBuilder sb = new StringBuilder();

					for (int i = 0; i < localpicurls.size(); i++) {

						sb.append(localpicurls.get(i)).append("&");

					}

					String picurls = sb.substring(0, sb.length() - 1);

					feed.setNewImages(picurls);
					feed.setNewSmallImages(picurls);
					feed.setZhibotieBigImage(picurls);
					feed.setZhibotieSmallImage(picurls);
				}

				if (!TextUtils.isEmpty(BookApp.getCurrentUser().getNickname())) {
					feed.setNickname(BookApp.getCurrentUser().getNickname());
				}

				if (!TextUtils.isEmpty(BookApp.getCurrentUser().getLogo())) {
					feed.setLogo(BookApp.getCurrentUser().getLogo());
				}

				feed.setFeed_time(CommonUtils.getTime(System
						.currentTimeMillis() / 1000));

				feed.setIsLove_count("0");
				feed.setComment_count("0");
				feed.setZanCount("0");

				feed.setFid(0);
				feed.setPostsId("0");

				// 发送个广播，类型为发送中，附带新feed
				Intent intent = new Intent("newFeed");
				// Extra 0 marks sending. The same action is sent again later with 1 for success or
				// -1 for failure, and those later intents carry no data.
				intent.putExtra("newFeed", 0);
				intent.putExtra("data", feed);
				LocalBroadcastManager.getInstance(
						mActivity.getApplicationContext()).sendBroadcast(intent);
				ArrayList<String> cgurls = new ArrayList<String>();
				// Each picture becomes a thumbnail, rotated by its EXIF value when that is
				// positive, and saved as a quality-80 JPEG named md5(current millis)_width_height
				// plus the suffix. A picture whose bitmap is null, or whose file cannot be opened,
				// is left out of cgurls, so fewer files than paths may be sent.
				if (!isResend) {

					if (localpicurls.size() > 0) {
						for (int i = 0; i < localpicurls.size(); i++) {

							String picpath = localpicurls.get(i);

							String filename = PictureUtils.md5(String
									.valueOf(System.currentTimeMillis()));

							String suffix = PictureUtils.getFileSuffix(picpath);

							int exif = PictureUtils.getExifOrientation(picpath);
							Bitmap bmap = PictureUtils
									.createImageThumbnail(picpath);

							// 判断照片是否需要旋转
							if (exif > 0) {
								bmap = PictureUtils.rotateBitmap(bmap, exif);
							}
							if (bmap != null) {
								int w = bmap.getWidth();
								int h = bmap.getHeight();

								File file = new File(
										mActivity.getExternalCacheDir(),
										PICDIR);
								if (!file.exists()) {
									file.mkdirs();
								}

								File picfile = new File(file, filename + "_"
										+ String.valueOf(w) + "_"
										+ String.valueOf(h) + suffix);

								if (!picfile.exists()) {
									try {
										picfile.createNewFile();
									} catch (IOException e) {

										e.printStackTrace();
									}
								}

								FileOutputStream fos = null;

								try {
									fos = new FileOutputStream(picfile);
								} catch (FileNotFoundException e) {

									e.printStackTrace();
									continue;// 缓存文件打不开，跳过这张
								}

								bmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

								try {
									fos.flush();
									fos.close();
									bmap.recycle();
								} catch (IOException e) {
									e.printStackTrace();
								}

								cgurls.add(picfile.getAbsolutePath());
							}
						}
					}

				} else {

					// On resend the caller's own list is used, so those paths are uploaded
					// unchanged.
					cgurls = localpicurls;

				}

				// Sizes are summed before the upload so that progress can be shown as a share of
				// the total.
				for (int i = 0; i < cgurls.size(); i++) {

					long size = new File(cgurls.get(i)).length();

					totalsize += size;

					lens.add(new Long(size));
				}

				try {

					MultipartUtility multipart = new MultipartUtility(
							"http://app.reader.example/posts-add?token="
									+ BookApp.getCurrentUser().getToken()
									+ "&appid=1"
									+ CommonUtils.getPublicArgs(mActivity),
							"utf-8");
					multipart.addFormField("userid", Uid);
					multipart.addFormField("title", title);
					multipart.addFormField("text", text);
					multipart.addFormField("is_images", "1");
					multipart.addFormField("token", BookApp.getCurrentUser()
							.getToken());

					multipart.setUploadlinsener(new MultipartUtility.UploadLinsener() {

						@Override
						public void uploading(long read) {

						}
					});
					if (localpicurls != null && localpicurls.size() > 0) {

						long readedsize = 0;

						for (int i = 0; i < cgurls.size(); i++) {

							String path = cgurls.get(i);

							File upFile = new File(path);

							multipart.addFilePart(upFile.getName(), upFile);

							 readedsize += upFile.length();

							// Progress moves once per file, after addFilePart returns, by that
							// file's share of the total. For files of 300 and 700 bytes it shows
							// 30% and then 100%.
							int pr = (int) (readedsize * 100 / totalsize);

							views.setProgressBar(R.id.upload_progress, 100, pr,
									false);
							views.setTextViewText(R.id.upload_progress_text,
									String.valueOf(pr) + "%");
							nm.notify(NOTIFACTIONID, notification);// 更新进度画面

						}
					}
					// finish sends the request and returns the body. Only a JSON object whose code
					// equals the string "1" counts as success. Every outcome cancels the
					// notification and broadcasts a result.
					String response = multipart.finish();

					if (!TextUtils.isEmpty(response)) {
						JSONObject json;

						try {
							json = new JSONObject(response);

							if (json.has("code")
									&& json.get("code").equals("1")) {
								views.setTextViewText(R.id.upload_progress_text,
										"发送完成！");
								nm.cancel(NOTIFACTIONID);// 取消通知

								// 发送个广播，类型为发送成功
								intent = new Intent("newFeed");
								intent.putExtra("newFeed", 1);

								LocalBroadcastManager.getInstance(mActivity)
										.sendBroadcast(intent);

							} else {
								views.setTextViewText(R.id.upload_progress_text,
										"发送失败！");
								nm.cancel(NOTIFACTIONID);// 取消通知

								// 发送个广播，类型为发送失败
								intent = new Intent("newFeed");
								intent.putExtra("newFeed", -1);

								LocalBroadcastManager.getInstance(mActivity)
										.sendBroadcast(intent);

							}

						} catch (JSONException e) {

							e.printStackTrace();
							nm.cancel(NOTIFACTIONID);// 取消通知
							LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
									new Intent("newFeed").putExtra("newFeed", -1));// 发送失败
						}

					} else {
						views.setTextViewText(R.id.upload_progress_text, "发送失败！");
						nm.cancel(NOTIFACTIONID);// 取消通知

						// 发送个广播，类型为发送失败
						intent = new Intent("newFeed");
						intent.putExtra("newFeed", -1);

						LocalBroadcastManager.getInstance(mActivity)
								.sendBroadcast(intent);

					}

					// This line is also reached after a server failure or unparseable JSON,
					// because the JSONException is caught inside this try.
					isRunning = false;

				} catch (IOException e) {

					e.printStackTrace();
					isRunning = false;
					nm.cancel(NOTIFACTIONID);// 取消通知
					LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
							new Intent("newFeed").putExtra("newFeed", -1));// 发送失败
				}

			}
		});

	}

}
