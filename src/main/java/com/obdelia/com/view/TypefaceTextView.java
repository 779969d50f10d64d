package com.obdelia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obdelia.com.cn.activitys.BookApp;

/** 使用应用字体的文本 */
public class TypefaceTextView extends TextView {
	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (BookApp.tf != null) {
			setTypeface(BookApp.tf);
		}
	}
}
