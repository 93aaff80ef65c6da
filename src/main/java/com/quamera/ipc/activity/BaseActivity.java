/*
 * Base screen for the app's activities. onCreate stores the display width in the shared static
 * Utils.SCREEN_WIDTH, and setTitledContent makes the screen's content a vertical layout: a
 * TitleBarView whose back button finishes the activity, with the caller's body below it.
 * Subclasses call super.onCreate first and then either setTitledContent or their own layout.
 */
package com.quamera.ipc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamera.ipc.R;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.TitleBarView;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs on every screen's create, so the screen created last sets the value all code
		// reads.
		Utils.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
	}

	public TextView findTextView(int id) {
		return findViewById(id);
	}

	public void ToastMessage(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** Shows a title bar with the title and a back button above the body. */
	protected void setTitledContent(String title, View body) {
		TitleBarView titleBar = new TitleBarView(this);
		// Only the left button and the title are shown. The progress indicator and the right
		// button are GONE, so they take no space in the bar.
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		titleBar.setTitleTextStr(title);
		titleBar.setBtnLeftImage(R.drawable.back);
		titleBar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(titleBar);
		layout.addView(body);
		setContentView(layout);
	}
}
