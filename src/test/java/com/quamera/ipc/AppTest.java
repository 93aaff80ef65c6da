package com.quamera.ipc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.quamera.ipc.activity.DeviceFileActivity;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.VideoEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared set-up: the SDK stand-in's devices and the download folder on a temporary folder. */
public abstract class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File devices;

	@Before
	public void setUpFolders() throws Exception {
		devices = tmp.newFolder("devices");
		System.setProperty("doyog.devices", devices.getPath());
		Utils.LOCAL_DATA_PATH = tmp.newFolder("local").getPath() + "/";
		DeviceFileActivity.isSelectModel = false;
	}

	/** A recording of the given size on the device; a name "alarm/..." makes an alarm recording. */
	protected File record(String devId, String name, int size) throws Exception {
		File f = new File(devices, devId + "/" + name);
		f.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(f, "rw")) {
			file.setLength(size);
		}
		return f;
	}

	/** Runs the main looper's due messages one by one until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; ) {
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
		assertTrue(condition.call());
	}

	/** Opens the recordings screen and waits until its list is loaded. */
	protected DeviceFileActivity open(String devId) throws Exception {
		ShadowDialog.reset();
		DeviceFileActivity activity = Robolectric.buildActivity(DeviceFileActivity.class,
				new Intent().putExtra("deviceId", devId)).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	protected static ListView list(DeviceFileActivity activity) {
		return activity.findViewById(R.id.filelistview);
	}

	protected static List<String> names(DeviceFileActivity activity) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			names.add(((VideoEntity) list(activity).getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
