package com.obdelia.com.widget.notifydialog;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/** 对话框出场动画 */
public enum Effectstype {
	Shake;

	public void start(View view) {
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(700);
		shake.setInterpolator(new CycleInterpolator(5));
		view.startAnimation(shake);
	}
}
