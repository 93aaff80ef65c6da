/*
 * Checks PlayerIPActivity's live view, its title-bar buttons and its push notifications under
 * Robolectric. ShadowDisplaySurface replaces SurfaceView's holder so that frames drawn by the
 * activity land in a static bitmap the test can read. The SDK's live-view thread keeps sending
 * frames while cam01 stays in its live set, so each test that turns live view on must also leave
 * it off.
 */
package com.quamera.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.libdoyog.sdk.DoyogAPI;
import com.quamera.ipc.activity.DeviceIPSettingActivity;
import com.quamera.ipc.activity.PlayerIPActivity;
import com.quamera.ipc.view.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class PlayerIPActivityTest extends AppTest {

	/** The host's display in place of Robolectric's, which has no surface: it draws into a bitmap. */
	@Implements(SurfaceView.class)
	public static class ShadowDisplaySurface extends ShadowSurfaceView {
		/**
		 * Static so a test can set it before the activity creates its SurfaceView; every shadowed
		 * SurfaceView draws into this one bitmap.
		 */
		static Bitmap screen;
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen);
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/**
	 * setup() drives the activity through create, start and resume and makes it visible.
	 */
	private PlayerIPActivity start() {
		return Robolectric.buildActivity(PlayerIPActivity.class).setup().get();
	}

	private static TitleBarView titleBar(PlayerIPActivity activity) {
		return activity.findViewById(R.id.play_title_bar);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = ShadowDisplaySurface.class)
	public void onlineDeviceStartsLiveViewAndTheFirstFrameHidesTheProgressBar() throws Exception {
		// The SDK's pattern uses RGB_565 0xF800 and 0x001F, which appear in ARGB as 0xFFFF0000 and
		// 0xFF0000FF; bars move 8 pixels a frame, so pixel (10, 10) may be either colour.
		ShadowDisplaySurface.screen = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
		// DoyogLibStartLiveViewOnOff returns 0 unless cam01 has a device folder, so the device is
		// given a recording first.
		record("cam01", "20261201-080000.mp4", 1000);
		PlayerIPActivity activity = start();
		try {
			// The frame's pixels reach the surface just after the progress bar is told to hide.
			waitFor(() -> activity.findViewById(R.id.loading_pb).getVisibility() == View.GONE
					&& (ShadowDisplaySurface.screen.getPixel(10, 10) == 0xFFFF0000 || ShadowDisplaySurface.screen.getPixel(10, 10) == 0xFF0000FF));
			assertTrue(ShadowLog.getLogsForTag("DoyogAPI").stream().anyMatch(l -> l.msg.equals("开启视频传输result：1")));
		} finally {
			// Turns live view off so the frame thread stops instead of calling into later tests.
			DoyogAPI.getInstance().DoyogLibStartLiveViewOnOff(0, "cam01");
		}
	}

	@Test
	public void leavingTheScreenStopsLiveView() throws Exception {
		record("cam01", "20261201-080000.mp4", 1000);
		ActivityController<PlayerIPActivity> controller = Robolectric.buildActivity(PlayerIPActivity.class).setup();
		waitFor(() -> ShadowLog.getLogsForTag("DoyogAPI").stream().anyMatch(l -> l.msg.equals("开启视频传输result：1")));
		// A result of 0 shows that the activity had already removed cam01 from the live set; 1
		// would mean live view was still on.
		controller.pause().stop().destroy();
		assertEquals(0, DoyogAPI.getInstance().DoyogLibStartLiveViewOnOff(0, "cam01"));
	}

	@Test
	public void settingsButtonOpensTheSettingsScreenWhoseBackReturns() throws Exception {
		PlayerIPActivity activity = start();
		titleBar(activity).getBtnRight().performClick();
		assertEquals(DeviceIPSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Robolectric records started activities without launching them, so the settings screen is
		// built here to test its back button.
		DeviceIPSettingActivity settings = Robolectric.buildActivity(DeviceIPSettingActivity.class).setup().get();
		settings.findViewById(R.id.title_btn_left).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void devicePushShowsANotification() throws Exception {
		PlayerIPActivity activity = start();
		// Calls the callback from a separate thread, as the SDK does, and joins it so the
		// notification exists before the assertions.
		Thread sdk = new Thread(() -> activity.RespDevicePushNotify("cam01", 1, "Motion detected"));
		sdk.start();
		sdk.join();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("cam01", shadowOf(notification).getContentTitle());
		assertEquals("Motion detected", shadowOf(notification).getContentText());
	}

	@Test
	public void backButtonClosesTheScreen() {
		PlayerIPActivity activity = start();
		titleBar(activity).getBtnLeft().performClick();
		assertTrue(activity.isFinishing());
	}
}
