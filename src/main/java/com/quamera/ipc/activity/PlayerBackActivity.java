package com.quamera.ipc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quamera.ipc.R;

/** Remote playback of a recording on the device: shows the file and its length in seconds. */
public class PlayerBackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView info = new TextView(this);
		info.setPadding(32, 32, 32, 32);
		info.setText(getIntent().getStringExtra("filename") + "\n" + getIntent().getIntExtra("flength", 0) + " s");
		setTitledContent(getString(R.string.backPlay), info);
	}
}
