/*
 * Composes a feed post with a title, a content text and a grid of photos, then hands everything to
 * the shared PublishFeedThread and closes. PhotoGridAdapter holds the chosen file paths and
 * reports add, view and delete taps through onItemPhotoGridAdapetListener. Photos come from the
 * album, whose URI is turned into a file path, or from the camera. The camera's target path is
 * fixed in mPathFromCamera before launch and kept through the saved state.
 */
package com.obdelia.com.cn.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.StorageUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.PhotoGridAdapter;
import com.obdelia.com.common.Constants;
import com.obdelia.com.threads.PublishFeedThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.PictureUtils;
import com.obdelia.com.view.TypefaceEditText;
import com.obdelia.com.view.TypefaceTextView;

import java.io.File;

public class PublishFeedActivity extends Activity implements
		PhotoGridAdapter.ItemPhotoGridAdapetListener, View.OnClickListener {
	public static final String TAG = "PublicThemeComment";
	/**
	 * Request codes used by the camera and album launches below and matched in onActivityResult.
	 */
	public static final int REQUEST_CODE_FROM_CAMERA = 101;
	public static final int REQUEST_CODE_FROM_ALBUM = 100;
	private Dialog dialog = null;
	private TypefaceEditText mThemeTitle;
	private TypefaceEditText mThemeContent;

	private GridView mPhotosGridView;
	private PhotoGridAdapter mPhotoAdapter;
	private Context mContext;
	/**
	 * Full path the camera was told to write to; it is set before each camera launch and read when
	 * the result arrives.
	 */
	private String mPathFromCamera;
	private Dialog mShowPhotoDialog;

	private ImageView mBack;
	private TypefaceTextView mPublish;
	private LinearLayout mMainLayout;
	private RelativeLayout mTopBar;
	private View mLine;

	/**
	 * Only RESULT_OK results change the grid; a cancelled pick or shot leaves it as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_FROM_ALBUM:
				// The album URI is turned into a file path, so the adapter holds file paths from
				// both sources.
				Uri mImageUriFromAlbum = intent.getData();
				mPhotoAdapter.addData(PictureUtils.getRealFilePath(mContext,
						mImageUriFromAlbum));
				mPhotoAdapter.notifyDataSetChanged();

				break;
			case REQUEST_CODE_FROM_CAMERA:
				// Adds the path that was fixed in mPathFromCamera before the camera was launched,
				// once the camera has written that file.
				if (new File(mPathFromCamera).exists())
					mPhotoAdapter.addData(mPathFromCamera);
				mPhotoAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back)
			finish();
		else if (v.getId() == R.id.publish) {
			if (NetType.TYPE_NONE.equals(NetUtils.checkNet()))
				ViewUtils.toastOnUI(PublishFeedActivity.this,
						getResources().getString(R.string.network_err),
						Toast.LENGTH_SHORT);
			else {
				// Publishing needs a network and non-empty content; the title may be empty.
				if (TextUtils.isEmpty(mThemeContent.getText().toString().trim()))// 判断帖子内容是否为空
				{
					Toast.makeText(mContext, "内容为空", Toast.LENGTH_SHORT).show();
				} else if (PublishFeedThread.getInstance(this).getIsRunning()) {
					Toast.makeText(this, "还没发送完成，请稍后！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The screen finishes right after submit, without waiting for the upload to
					// complete.
					PublishFeedThread.getInstance(this).submit(BookApp.getCurrentUser().getUid(), mThemeTitle.getText()
							.toString().trim(),mThemeContent.getText().toString().trim(), mPhotoAdapter.getSelectedFiles(), false);
					finish();
				}
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The camera may outlive this instance; its path comes back with the saved state.
		if (savedInstanceState != null)
			mPathFromCamera = savedInstanceState.getString("mPathFromCamera");
		setContentView(R.layout.activity_publish_feed);
		mMainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mTopBar = (RelativeLayout) findViewById(R.id.top_bar);
		mLine = findViewById(R.id.line);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mPublish = (TypefaceTextView) findViewById(R.id.publish);
		mPublish.setOnClickListener(this);
		mThemeTitle = (TypefaceEditText) findViewById(R.id.theme_title);
		mThemeContent = (TypefaceEditText) findViewById(R.id.theme_comment);

		mPhotosGridView = (GridView) findViewById(R.id.photos);
		mPhotoAdapter = new PhotoGridAdapter(this);
		mPhotosGridView.setAdapter(mPhotoAdapter);
		mPhotoAdapter.notifyDataSetChanged();
		mPhotoAdapter.setOnItemPhotoGridAdapetListener(this);
		CommonUtils.setTopBackgroundByDayOrNight(this, mTopBar);
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mMainLayout);
		CommonUtils.setDiscoverTitleTextColorByDayOrNight(this, mThemeContent);
		CommonUtils.setFengexianBackgroundByDayOrNight(this, mLine);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPathFromCamera", mPathFromCamera);
	}

	// action: -1 add a photo, 0 view a photo, 1 delete a photo
	@Override
	public void onItemPhotoGridAdapetListener(int action, int position,
			String path) {
		switch (action) {
		// Shows the camera, album and cancel dialog; dialog is kept so each button can close it
		// first.
		case -1:
			dialog = CommonUtils.modifyiconDialog(this, "", "用手机拍照", "从相册选取",
					"取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							if (BookApp.getCurrentUser() != null) {
								try {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);

									// Each shot gets a new name from the current time in
									// milliseconds, so earlier shots already in the grid are not
									// overwritten.
									String filename = String
											.valueOf(System.currentTimeMillis())
											+ ".jpg";
									String photoPath = Constants.OBDELIA_PHOTO_DISCOVER;
									File file = new File(photoPath);
									// The directory is created before the camera is asked to write
									// into it.
									if (!file.exists()) {
										file.mkdirs();
									}
									// Set before the launch so that onActivityResult and
									// onSaveInstanceState see it.
									mPathFromCamera = photoPath + File.separator
											+ filename;
									// Without external storage no output file is passed, and the
									// exists check in onActivityResult then keeps the unwritten
									// path out of the grid.
									if (StorageUtils.externalMemoryAvailable()) {
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														Constants.OBDELIA_PHOTO_DISCOVER,
														filename)));
									}
									startActivityForResult(
											intent,
											PublishFeedActivity.REQUEST_CODE_FROM_CAMERA);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(intent,
									PublishFeedActivity.REQUEST_CODE_FROM_ALBUM);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
			break;
		// Removes the entry at position and redraws the grid.
		case 1:
			mPhotoAdapter.deleteData(position);
			mPhotoAdapter.notifyDataSetChanged();
			break;
		case 0:
			// Opens the file stored at position in an external image viewer.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(mPhotoAdapter.getDatas()
							.get(position))), "image/*");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a thumbnail of path in a full-window dialog; a tap on the picture or outside it closes
	 * the dialog, and mShowPhotoDialog is kept so the click listener can reach it.
	 */
	public void showPhoto(Context mContext, String path) {
		View view = View.inflate(mContext, R.layout.dialog_theme_photo, null);
		ImageView mPhoto = (ImageView) view.findViewById(R.id.photo);
		mPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShowPhotoDialog.dismiss();
			}
		});
		mPhoto.setImageBitmap(PictureUtils.createImageThumbnail(path));
		mShowPhotoDialog = new AlertDialog.Builder(mContext).create();
		mShowPhotoDialog.show();
		mShowPhotoDialog.getWindow()
				.setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT);
		mShowPhotoDialog.getWindow().setContentView(view);
		mShowPhotoDialog.setCanceledOnTouchOutside(true);
	}
}
