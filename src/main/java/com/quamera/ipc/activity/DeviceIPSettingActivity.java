package com.quamera.ipc.activity;

import android.os.Bundle;
import android.view.View;

import com.quamera.ipc.R;

/** The camera's settings screen, opened from the live view's title bar. */
public class DeviceIPSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledContent(getString(R.string.settings), new View(this));
	}
}
