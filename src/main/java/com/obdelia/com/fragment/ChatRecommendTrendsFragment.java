/*
 * Fragment holding one process-wide flag telling whether its trends list has been loaded.
 */
package com.obdelia.com.fragment;

import android.support.v4.app.Fragment;

public class ChatRecommendTrendsFragment extends Fragment {
	/** 动态列表是否已加载（发表成功后置 false 以重新加载） */
	public static boolean isLoaded;
}
