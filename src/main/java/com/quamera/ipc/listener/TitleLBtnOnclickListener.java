package com.quamera.ipc.listener;

import android.app.Activity;
import android.view.View;

/** The title bar's back button: closes the screen. */
public class TitleLBtnOnclickListener implements View.OnClickListener {
	private final Activity activity;

	public TitleLBtnOnclickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
