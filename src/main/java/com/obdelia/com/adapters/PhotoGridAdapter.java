/*
 * Backs a photo grid with a list of file paths plus one trailing add cell. Taps go to a single
 * listener as add, view or delete, with the position and path, and the owner edits the list
 * through addData and deleteData.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdelia.com.R;
import com.obdelia.com.utils.PictureUtils;

import java.util.ArrayList;
import java.util.List;

/** 发表动态的图片格子，最后一格添加图片 */
public class PhotoGridAdapter extends BaseAdapter {
	/** action: -1 添加，0 查看，1 删除 */
	public interface ItemPhotoGridAdapetListener {
		void onItemPhotoGridAdapetListener(int action, int position, String path);
	}

	private Activity mContext;
	private List<String> mDatas = new ArrayList<String>();
	private ItemPhotoGridAdapetListener mListener;

	public PhotoGridAdapter(Activity context) {
		mContext = context;
	}

	public void setOnItemPhotoGridAdapetListener(ItemPhotoGridAdapetListener listener) {
		mListener = listener;
	}

	/**
	 * Null paths are ignored, so the list never holds null and a null item always means the add
	 * cell.
	 */
	public void addData(String path) {
		if (path != null) {
			mDatas.add(path);
		}
	}

	/**
	 * A position outside the list throws IndexOutOfBoundsException; the grid is not refreshed, so
	 * the caller must call notifyDataSetChanged.
	 */
	public void deleteData(int position) {
		mDatas.remove(position);
	}

	/**
	 * Returns the live list, so edits made through it change the grid's contents.
	 */
	public List<String> getDatas() {
		return mDatas;
	}

	/**
	 * Returns a copy, so the caller's list does not follow later edits.
	 */
	public ArrayList<String> getSelectedFiles() {
		return new ArrayList<String>(mDatas);
	}

	@Override
	public int getCount() {
		// Adds one cell for adding: with 3 photos there are 4 cells, and index 3 is the add cell.
		return mDatas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the list yield null, which getView treats as the add cell.
		return position < mDatas.size() ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_photo_grid, null);
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.grid_photo);
		View delete = convertView.findViewById(R.id.grid_delete);
		final String path = (String) getItem(position);
		if (path == null) {
			photo.setImageResource(android.R.drawable.ic_input_add);
		} else {
			photo.setImageBitmap(PictureUtils.createImageThumbnail(path));
		}
		// Hides the delete badge on the add cell, so only real photos can be removed.
		delete.setVisibility(path == null ? View.GONE : View.VISIBLE);
		// Listeners are set again on every bind, so a recycled cell reports its current position
		// and path rather than those it showed before.
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Reports action -1 for the add cell and 0 for a photo.
					mListener.onItemPhotoGridAdapetListener(path == null ? -1 : 0, position, path);
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemPhotoGridAdapetListener(1, position, path);
				}
			}
		});
		return convertView;
	}
}
