package com.obdelia.com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obdelia.com.cn.activitys.BookApp;

/** 使用应用字体的输入框 */
public class TypefaceEditText extends EditText {
	public TypefaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (BookApp.tf != null) {
			setTypeface(BookApp.tf);
		}
	}
}
