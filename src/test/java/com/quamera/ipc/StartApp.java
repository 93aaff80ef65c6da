package com.quamera.ipc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with Robolectric as its host: the manifest's launcher screen, then the recordings
 * of the stand-in's device cam01 (stubs/devices), each run for a few seconds; prints the app's log
 * and what each screen shows. Run with mvn test -Dtest=StartApp; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlayerIPActivityTest.ShadowDisplaySurface.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		PlayerIPActivityTest.ShadowDisplaySurface.screen = android.graphics.Bitmap.createBitmap(320, 180, android.graphics.Bitmap.Config.RGB_565);
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		show(run(Class.forName(launcher.getComponent().getClassName()), launcher));
		show(run(Class.forName("com.quamera.ipc.activity.DeviceFileActivity"), new Intent().putExtra("deviceId", "cam01")));
	}

	private static Activity run(Class<?> screen, Intent intent) throws InterruptedException {
		Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
		show(activity.getWindow().getDecorView(), "  ");
	}

	private static void show(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
