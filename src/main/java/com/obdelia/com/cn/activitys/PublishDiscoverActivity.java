/*
 * Lets the user write a new discovery topic, a reply to a topic, or a nested reply. onCreate picks
 * the mode from the intent's "type" extra. In the topic and reply modes, a camera or album picture
 * is shrunk, saved under one per-user file name and flagged by isUpload, and the publish tap later
 * sends that file. Publishing runs on a background thread given the handler, which closes the
 * progress dialog kept in dialog, shows a toast and, on success, finishes the screen. onCreate
 * must run before any click so that filename, id, touserid and replytext are set.
 */
package com.obdelia.com.cn.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.StorageUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.fragment.ChatRecommendTrendsFragment;
import com.obdelia.com.fragment.DiscoverFragment;
import com.obdelia.com.fragment.QualityReviewFragment;
import com.obdelia.com.threads.PublishDiscoverThread;
import com.obdelia.com.threads.ReplyDiscoverThread;
import com.obdelia.com.threads.SonReplyThemeThread;
import com.obdelia.com.utils.BitmapUtil;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.CustomImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PublishDiscoverActivity extends Activity implements View.OnClickListener {

	/**
	 * Page name reported to MobclickAgent in onResume and onPause, so that the start and end calls
	 * pair up.
	 */
	private static final String mPageName = "PublishDiscoverActivity";
	private EditText title, content;
	private LinearLayout mainLayout;
	private RelativeLayout toplayout;
	private CustomImageView image;
	private ImageView btn_back;
	private ImageView addImage;
	private TextView publish;
	private View line;
	private TextView titleteTextView;
	private String uid;
	private String type;
	private String id, landNum;
	private Dialog dialog = null;
	/**
	 * Mode flags set in onCreate from the "type" extra; at most one is true, and when both are
	 * false the screen posts a new topic.
	 */
	private boolean isReply = false;
	/**
	 * True once a picture has been written to filename; only then does publishing attach that
	 * file.
	 */
	private boolean isUpload = false;
	private boolean isSonReply = false;
	/**
	 * Request codes that onActivityResult uses to tell a camera result from an album result.
	 */
	private int CAMERA_REQUEST_CODE = 1001;
	private int IMAGE_REQUEST_CODE = 1002;
	/**
	 * Shrunk copy shown in image; it is recycled in onDestroy.
	 */
	private Bitmap smallbitmap;
	/**
	 * Per-user file name under OBDELIA_PHOTO_DISCOVER, set in onCreate; it stays null in the
	 * nested-reply mode, where the add-image button is hidden.
	 */
	private String filename;
	private String username;
	private String touserid;
	/**
	 * Prefix put before the typed reply when the intent carries "landnum", for example "回复@Ann "
	 * for username Ann; otherwise null.
	 */
	private String replytext;

	@SuppressLint("ShowToast")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(final Message msg) {
			// 444 is the new-topic result. A null text only closes the dialog and leaves the
			// screen open; a non-null one marks the trends list as not loaded, records the publish
			// in LocalStore and closes this screen.
			if (msg.what == 444) {
				String str = (String) msg.obj;
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				if (str != null) {
					ChatRecommendTrendsFragment.isLoaded = false;
					LocalStore.setisfromPublish(getApplicationContext(), true);
					Toast.makeText(getApplicationContext(), "发表成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else if(msg.what == 333){
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_LONG).show();
			}else if(msg.what == 555){
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				LocalStore.setisReplySuccess(getApplicationContext(), true);
				Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT)
						.show();
				finish();
			}else if(msg.what == 777){
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				LocalStore.setisReplySuccess(getApplicationContext(), true);
				Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				String str = (String) msg.obj;
				ViewUtils.toastOnUI(PublishDiscoverActivity.this, str,
						Toast.LENGTH_SHORT);
			}

		};
	};

	/**
	 * Opens a picker for openable images; onActivityResult reads the chosen item from the result's
	 * data URI. With no picker installed, the exception is only logged and nothing happens.
	 */
	private void getPicFromAlbum(int requestCode) {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The camera writes the full-size shot to OBDELIA_PHOTO_DISCOVER/filename, and
	 * onActivityResult reads it back from that same path. This means filename must already be set,
	 * which onCreate does for the post and reply modes.
	 */
	private void getPicFromCapture(int requestCode) {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Constants.OBDELIA_PHOTO_DISCOVER,
							filename)));
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the views, registers this activity as click listener for back, add-image and publish,
	 * and applies the day or night colours; it must run before onCreate touches title, image or
	 * titleteTextView.
	 */
	private void initview() {
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		toplayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		image = (CustomImageView) findViewById(R.id.image);
		addImage = (ImageView) findViewById(R.id.add_image);
		addImage.setOnClickListener(this);
		publish = (TextView) findViewById(R.id.publish);
		line = findViewById(R.id.line);
		// 点击发送按钮
		publish.setOnClickListener(this);
		title = (EditText) findViewById(R.id.biaoti);
		titleteTextView = (TextView) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.edit_content);
		CommonUtils.setTopBackgroundByDayOrNight(this, toplayout);
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainLayout);
		CommonUtils.setDiscoverTitleTextColorByDayOrNight(this, content);
		CommonUtils.setFengexianBackgroundByDayOrNight(this, line);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the camera file, shrinks it with BitmapUtil.comp and overwrites the same file with
		// the smaller copy. Publishing later sends that file, not the bitmap. A cancelled camera
		// leaves the earlier picture, if any, as it was.
		if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
			// Without external storage only a toast is shown, and isUpload and the shown picture
			// stay as they were.
			if (StorageUtils.externalMemoryAvailable()) {
				image.setVisibility(View.VISIBLE);
				Bitmap bitmap = null;
				try {
					InputStream in = getContentResolver()
							.openInputStream(
									Uri.fromFile(new File(
											Constants.OBDELIA_PHOTO_DISCOVER,
											filename)));
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					smallbitmap = BitmapUtil.comp(bitmap);
					Util.savePhotoToSd(smallbitmap,
							Constants.OBDELIA_PHOTO_DISCOVER, filename);
					image.setImageBitmap(smallbitmap);
					// Set only after the smaller copy has been saved, so a failure while opening
					// or reading the file leaves isUpload as it was.
					isUpload = true;
					Util.recycleBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				ViewUtils.toastOnUI(PublishDiscoverActivity.this, "未找到SD卡",
						Toast.LENGTH_SHORT);
			}

		} else if (requestCode == IMAGE_REQUEST_CODE) {
			if (data == null)
				return;
			ContentResolver resolver = getContentResolver();
			Uri originalUri = data.getData();
			if (originalUri != null) {
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					// Saved to the same filename as a camera shot, so the publish path reads one
					// file whichever source was used; an exception here leaves the earlier picture
					// and isUpload as they were.
					smallbitmap = BitmapUtil.comp(bitmap);
					Util.savePhotoToSd(smallbitmap,
							Constants.OBDELIA_PHOTO_DISCOVER, filename);
					isUpload = true;
					image.setVisibility(View.VISIBLE);
					image.setImageBitmap(smallbitmap);
					Util.recycleBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back)
			finish();
		else if (v == addImage) {
			// Dialog with camera, album and cancel buttons; it is kept in dialog so that each
			// button can close it first.
			dialog = CommonUtils.modifyiconDialog(this, "", "用手机拍照", "从相册选取",
					"取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							// The camera starts only when a user is logged in; the album button
							// below has no such check.
							if (BookApp.getCurrentUser() != null) {
								getPicFromCapture(CAMERA_REQUEST_CODE);
							}
						}

					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
								getPicFromAlbum(IMAGE_REQUEST_CODE);
							
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
		} else if (v == publish) {
			// A reply needs a logged-in user, a network, non-empty typed text and at least 8
			// characters in replycontent, prefix included.
			if (isReply) {// 回复帖子
				String replycontent = null;
				if (BookApp.getCurrentUser() != null) {
					// With replytext "回复@Ann " (7 characters) and typed text "a", replycontent has
					// 8 characters and passes the length check; the empty check still looks at the
					// typed text alone.
					if (replytext != null) {
						replycontent = replytext
								+ content.getText().toString().trim();
					} else {
						replycontent = content.getText().toString().trim();
					}
					File picture = null;
					// The path is rebuilt from filename, the file onActivityResult wrote.
					if (isUpload)
						picture = new File(new File(
								Constants.OBDELIA_PHOTO_DISCOVER), filename);

					if (NetType.TYPE_NONE.equals(NetUtils.checkNet()))
						ViewUtils.toastOnUI(PublishDiscoverActivity.this,
								getResources().getString(R.string.network_err),
								Toast.LENGTH_SHORT);
					else {
						if (!TextUtils.isEmpty(content.getText().toString()
								.trim())) {
							if (replycontent.length() < 8) {
								Toast.makeText(getApplicationContext(),
										"您回复的内容还不足8个字", Toast.LENGTH_SHORT).show();
							} else {
								dialog = ViewUtils.progressLoading(this,
										"正在回复...");
								// Without a picture the thread gets a null file and a size of 0 by
								// 0.
								if (picture == null) {
									ReplyDiscoverThread rdThread = new ReplyDiscoverThread(
											this, handler, BookApp.getCurrentUser().getUid(),
											replycontent, id, picture, 0, 0, touserid);
									rdThread.start();
								} else {
									// The file is decoded, scaled toward 480 by 800, only to learn
									// the size sent with it. The thread gets the File and these
									// two numbers, and the bitmap is recycled right after the
									// thread starts.
									Bitmap bitmap = BitmapUtil
											.compressImageFromFile(
													picture.getPath(), 480f,
													800f);
									if(bitmap != null){
										ReplyDiscoverThread rdThread = new ReplyDiscoverThread(
												this, handler, BookApp.getCurrentUser().getUid(),
												replycontent, id, picture,
												bitmap.getWidth(),
												bitmap.getHeight(), touserid);
										rdThread.start();
									} else {
										// Posted to the same handler, so that its 333 branch
										// closes the progress dialog opened above and shows the
										// text.
										handler.obtainMessage(333, "图片读取失败").sendToTarget();
									}
									Util.recycleBitmap(bitmap);
								}
							}
						} else {
							Toast.makeText(getApplicationContext(), "回复内容不能为空",
									Toast.LENGTH_SHORT).show();
						}

					}
				} else {
					CommonUtils.goToLogin(this, "LOGINTAG");
				}
			} else if(isSonReply){
				String replycontent = null;
				if (BookApp.getCurrentUser() != null) {
					if (replytext != null) {
						replycontent = replytext
								+ content.getText().toString().trim();
					} else {
						replycontent = content.getText().toString().trim();
					}
					if (!TextUtils.isEmpty(content.getText().toString()
							.trim())) {
							dialog = ViewUtils.progressLoading(this,
									"正在回复...");
							SonReplyThemeThread srThread = new SonReplyThemeThread(PublishDiscoverActivity.this, handler, BookApp.getCurrentUser().getUid(), replycontent, id, touserid);
							srThread.start();
					} else {
							Toast.makeText(getApplicationContext(), "回复内容不能为空",
									Toast.LENGTH_SHORT).show();
						}
				}else {
					CommonUtils.goToLogin(this, "LOGINTAG");
				}
			} else {// 发表帖子
				if (BookApp.getCurrentUser() != null) {
					String titlestr = title.getText().toString().trim();
					String contentstr = content.getText().toString().trim();
					File picture = null;
					if (isUpload)
						picture = new File(new File(
								Constants.OBDELIA_PHOTO_DISCOVER), filename);

					if (NetType.TYPE_NONE.equals(NetUtils.checkNet()))
						ViewUtils.toastOnUI(PublishDiscoverActivity.this,
								getResources().getString(R.string.network_err),
								Toast.LENGTH_SHORT);
					else {
						dialog = ViewUtils.progressLoading(this, "正在发表...");
						if (picture == null) {
							PublishDiscoverThread pdThread = new PublishDiscoverThread(
									this, handler, BookApp.getCurrentUser().getUid(),
									titlestr, contentstr, picture, 0, 0);
							pdThread.start();
						} else {
							// Decoded only for its width and height; the bitmap is recycled once
							// the thread has started.
							Bitmap bitmap = BitmapUtil.compressImageFromFile(
									picture.getPath(), 480f, 800f);
							// A picture that cannot be read is reported, as in the reply path.
							if (bitmap == null) {
								handler.obtainMessage(333, "图片读取失败").sendToTarget();
								return;
							}
							PublishDiscoverThread pdThread = new PublishDiscoverThread(
									this, handler, BookApp.getCurrentUser().getUid(),
									titlestr, contentstr, picture, bitmap.getWidth(),
									bitmap.getHeight());
							pdThread.start();
							Util.recycleBitmap(bitmap);
						}
					}
				} else {
					CommonUtils.goToLogin(this, "LOGINTAG");
				}
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_discover);
		CloseActivity.add(this);
		QualityReviewFragment.isResumeShuping = true;
		DiscoverFragment.isResumeDiscover = true;
		initview();
		// uid stays null without a logged-in user, and string concatenation then builds filename
		// from "themenull" or "discovernull".
		if (BookApp.getCurrentUser() != null) {
			uid = BookApp.getCurrentUser().getUid();
		}
		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		landNum = getIntent().getStringExtra("landnum");
		touserid = getIntent().getStringExtra("touserid");
		username = getIntent().getStringExtra("username");
		if ("reply".equals(type))
			isReply = true;
		if("sonreply".equals(type))
			isSonReply = true;
		// landnum alone decides the target. With it, both replytext and the title name username;
		// without it, the fixed title text is used and no prefix is added.
		if (landNum == null) {
			replytext = null;
			titleteTextView.setText("回复楼主");
		} else {
			replytext = "回复@" + username+ " ";
			titleteTextView.setText("回复"+username);
		}
		if (isReply) {
			title.setVisibility(View.GONE);
			// md5 of "theme" plus uid gives one fixed name per user, so each new picture
			// overwrites the last one.
			filename = Util.md5("theme" + uid) + ".jpg";
		}else if(isSonReply){
			addImage.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
		}else {
			// A separate fixed name from "discover" plus uid, so topic and reply pictures do not
			// share a file.
			filename = Util.md5("discover" + uid) + ".jpg";
			titleteTextView.setText("发表主题帖");
			// "photo" mode starts with a picture already stored at filename, read back here;
			// isUpload becomes true only if the read succeeds.
			if ("photo".equals(type)) {
				Bitmap bitmap = null;
				try {
					InputStream in = getContentResolver()
									.openInputStream(
											Uri.fromFile(new File(
													Constants.OBDELIA_PHOTO_DISCOVER,
													filename)));
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					isUpload = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				smallbitmap = BitmapUtil.comp(bitmap);
				image.setImageBitmap(smallbitmap);
				image.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the shown picture once the screen is gone.
		Util.recycleBitmap(smallbitmap);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

}
