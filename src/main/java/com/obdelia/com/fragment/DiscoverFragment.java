/*
 * Fragment exposing one static flag that is read when the discover page resumes.
 */
package com.obdelia.com.fragment;

import android.support.v4.app.Fragment;

public class DiscoverFragment extends Fragment {
	/** 返回发现页时是否刷新 */
	public static boolean isResumeDiscover;
}
