/*
 * Shows reward amounts as single text cells in a grid and colours the selected cell differently.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.beans.RewardBean;

import java.util.ArrayList;

/**
 * 打赏金额表格，选中项标红
 */
public class RewardAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<RewardBean> list = new ArrayList<RewardBean>();
	/**
	 * Index of the highlighted cell; starts at the first item.
	 */
	private int selected = 0;

	public RewardAdapter(Activity act) {
		this.act = act;
	}

	/**
	 * Keeps the given list reference rather than a copy, then redraws.
	 */
	public void setRewardList(ArrayList<RewardBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Does not redraw; call notifyDataSetChanged for the new colour to appear.
	 */
	public void setSelectedPosition(int position) {
		selected = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item layout's root must be a TextView, because both recycled and newly inflated
		// views are cast to one.
		TextView tv = (TextView) (convertView != null ? convertView
				: act.getLayoutInflater().inflate(R.layout.item_reward_grid, parent, false));
		// itemid is parsed as an int and divided by 100 as a float, so "500" shows as 5.0元宝; a
		// non-numeric itemid throws NumberFormatException.
		tv.setText(Integer.parseInt(list.get(position).getItemid()) / 100f + "元宝");
		tv.setTextColor(act.getResources().getColor(position == selected ? R.color.red_text : R.color.usercenter_text));
		return tv;
	}
}
