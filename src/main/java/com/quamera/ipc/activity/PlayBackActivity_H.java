/*
 * Builds the screen from a titled VideoView and starts playback as soon as the path is set.
 */
package com.quamera.ipc.activity;

import android.os.Bundle;
import android.widget.VideoView;

import java.io.File;

/** Plays a downloaded recording from its local file, vedioPath. */
public class PlayBackActivity_H extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("vedioPath");
		VideoView video = new VideoView(this);
		// The title is the path's last segment: "/sdcard/Quamera/a.mp4" shows "a.mp4".
		setTitledContent(new File(path).getName(), video);
		video.setVideoPath(path);
		video.start();
	}
}
