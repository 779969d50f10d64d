/*
 * Binds ChatMsgEntity items to chat rows, choosing one of two layouts per row from the sender flag
 * and filling time, name, text and avatar.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.beans.ChatMsgEntity;
import com.squareup.picasso.Picasso;

import java.util.List;

/** 私信列表：对方的消息在左，自己的在右 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private Activity mContext;
	private List<ChatMsgEntity> mData;

	public ChatMsgViewAdapter(Activity context, List<ChatMsgEntity> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for the other party (left layout) and 1 for one's own messages. This must
		// match the layout that getView inflates, so that the list recycles a view only into a row
		// on the same side.
		return mData.get(position).getMsgType() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = mData.get(position);
		// Inflates only for a fresh row; a recycled convertView already has the right layout
		// because the view types keep the two sides apart.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					entity.getMsgType() ? R.layout.chat_item_left : R.layout.chat_item_right, null);
		}
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(entity.getDate());
		((TextView) convertView.findViewById(R.id.tv_username)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(entity.getMessage());
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
		// A null or empty logo shows the default avatar directly. Otherwise Picasso loads the URL,
		// with that same image as placeholder, which also covers an old avatar left on a recycled
		// row while the new one loads.
		if (TextUtils.isEmpty(entity.getLogo())) {
			head.setImageResource(R.drawable.usercentericon_nan);
		} else {
			Picasso.with(mContext).load(entity.getLogo()).placeholder(R.drawable.usercentericon_nan).into(head);
		}
		return convertView;
	}
}
