/*
 * Fragment exposing one static flag that is read when the review page resumes.
 */
package com.obdelia.com.fragment;

import android.support.v4.app.Fragment;

public class QualityReviewFragment extends Fragment {
	/** 返回书评页时是否刷新 */
	public static boolean isResumeShuping;
}
