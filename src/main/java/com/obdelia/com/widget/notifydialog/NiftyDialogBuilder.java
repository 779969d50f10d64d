package com.obdelia.com.widget.notifydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obdelia.com.R;

/** 标题、内容和两个按钮的提示框，显示时播放 effect 动画 */
public class NiftyDialogBuilder extends Dialog {
	private Effectstype mEffect;

	private NiftyDialogBuilder(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_nifty);
	}

	public static NiftyDialogBuilder getInstance(Context context) {
		return new NiftyDialogBuilder(context);
	}

	private NiftyDialogBuilder text(int id, String text) {
		((TextView) findViewById(id)).setText(text);
		return this;
	}

	public NiftyDialogBuilder withTitle(String title) {
		return text(R.id.nifty_title, title);
	}

	public NiftyDialogBuilder withMessage(String message) {
		return text(R.id.nifty_message, message);
	}

	public NiftyDialogBuilder withButton1Text(String text) {
		return text(R.id.button1, text);
	}

	public NiftyDialogBuilder withButton2Text(String text) {
		return text(R.id.button2, text);
	}

	public NiftyDialogBuilder withEffect(Effectstype effect) {
		mEffect = effect;
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		findViewById(R.id.button1).setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		findViewById(R.id.button2).setOnClickListener(click);
		return this;
	}

	@Override
	public void show() {
		super.show();
		if (mEffect != null) {
			mEffect.start(findViewById(R.id.nifty_main));
		}
	}
}
